// Stand-in for IndexableRecyclerView's IndexableLayout: a RecyclerView of the adapter's data grouped under
// initial letters (pinyin for Han names, "#" for the rest) and a letter bar that scrolls to a group.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    private final RecyclerView recycler;
    private final LinearLayout letterBar;
    private IndexableAdapter<IndexableEntity> adapter;
    private final List<Object[]> rows = new ArrayList<>(); // {title String} or {entity, originalPosition}
    private final Runnable refresh = this::rebuild;
    private int overlayColor = Color.GRAY;
    private boolean sticky = true;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycler = new RecyclerView(context);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        letterBar = new LinearLayout(context);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        letterBar.setGravity(Gravity.CENTER);
        addView(letterBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recycler.setLayoutManager(layoutManager);
    }

    /**
     * In this stub the color only tints the letter bar's text, unlike IndexableRecyclerView, which
     * shows a Material Design bubble with the touched letter in this color.
     */
    public void setOverlayStyle_MaterialDesign(int color) {
        overlayColor = color;
    }

    /**
     * The flag is only stored, so no group title stays pinned at the top in this stub, unlike
     * IndexableRecyclerView, which pins the current title while sticky is enabled.
     */
    public void setStickyEnable(boolean enable) {
        sticky = enable;
    }

    @SuppressWarnings("unchecked")
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) this.adapter.unobserve(refresh);
        this.adapter = (IndexableAdapter<IndexableEntity>) adapter;
        this.adapter.observe(refresh);
        recycler.setAdapter(new Rows());
        rebuild();
    }

    private static String letterOf(String pinyin) {
        char c = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private void rebuild() {
        rows.clear();
        letterBar.removeAllViews();
        List<IndexableEntity> items = adapter == null ? Collections.<IndexableEntity>emptyList() : adapter.getItems();
        List<Object[]> keyed = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IndexableEntity e = items.get(i);
            String by = e.getFieldIndexBy() == null ? "" : e.getFieldIndexBy();
            String pinyin = Pinyin.toPinyin(by, "");
            e.setFieldPinyinIndexBy(pinyin);
            keyed.add(new Object[]{letterOf(pinyin), pinyin, e, i});
        }
        Collections.sort(keyed, (a, b) -> {
            String la = (String) a[0], lb = (String) b[0];
            if (!la.equals(lb)) return la.equals("#") ? 1 : lb.equals("#") ? -1 : la.compareTo(lb);
            return ((String) a[1]).compareTo((String) b[1]);
        });
        String last = null;
        for (Object[] k : keyed) {
            if (!k[0].equals(last)) {
                last = (String) k[0];
                final int titleRow = rows.size();
                rows.add(new Object[]{last});
                TextView letter = new TextView(getContext());
                letter.setText(last);
                letter.setTextColor(overlayColor);
                letter.setPadding(12, 2, 12, 2);
                // A letter here only reacts to a tap, unlike IndexableRecyclerView's index bar,
                // which also follows a finger dragged along it.
                letter.setOnClickListener(v -> recycler.scrollToPosition(titleRow));
                letterBar.addView(letter);
            }
            rows.add(new Object[]{k[2], k[3]});
        }
        if (recycler.getAdapter() != null) recycler.getAdapter().notifyDataSetChanged();
    }

    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).length == 1 ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == 0 ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final Object[] row = rows.get(position);
            if (row.length == 1) {
                adapter.onBindTitleViewHolder(holder, (String) row[0]);
                return;
            }
            final IndexableEntity entity = (IndexableEntity) row[0];
            adapter.onBindContentViewHolder(holder, entity);
            holder.itemView.setOnClickListener(v -> {
                if (adapter.contentClickListener != null) {
                    adapter.contentClickListener.onItemClick(v, (Integer) row[1], holder.getAdapterPosition(), entity);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
