// Stand-in for NetEase NIM UIKit: told when the picker shows another category.
package com.netease.nim.uikit.business.session.emoji;

public interface IEmoticonCategoryChanged {
    void onCategoryChanged(int index);
}
