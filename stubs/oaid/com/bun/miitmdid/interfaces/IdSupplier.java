// Stand-in for MSA's id supplier: the device ids the listener reads.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
