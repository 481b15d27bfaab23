/*
 * Lets an item report the adapter view type it should use.
 */
package com.mi.android.newsflow.widgeet.viewtype;

public interface ItemTypeProvider {
    int getViewType();
}
