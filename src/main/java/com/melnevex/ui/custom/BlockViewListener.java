/*
 * Lets a zoom view show or hide its container's loading spinners.
 */
package com.melnevex.ui.custom;

public interface BlockViewListener {
    void setLoading(boolean isShow, BlockView.BlockViewLoading loadingPosition);
}
