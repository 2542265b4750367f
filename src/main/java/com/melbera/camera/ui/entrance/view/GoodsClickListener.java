package com.melbera.camera.ui.entrance.view;

import android.view.View;
import android.widget.ImageView;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * 商品点击响应
 */
public interface GoodsClickListener {

    /**
     * tab点击
     * @param  position 位置
     */
    void onTabSelected(int position);

    /**
     * item点击
     *
     * @param item 相应的数据
     * @param position item的位置
     */
    void onItemClicked(StoreOnlineBean item, int position);

    /**
     * 点击选择
     *
     * @param type 对应的item类型
     */
    void onItemSelected(StoreOnlineBean item, ImageView iconView, int type, boolean local);

    /**
     * GoodsItem calls this when its download area is tapped. It passes its notice view as
     * progressView and the type from getItemType.
     */
    void onItemDownload(StoreOnlineBean item, ImageView iconView, View progressView, int type);
    /**
     * 图片等数据相关操作
     * @param item 相应的数据
     * @param action 相应的操作
     */
    void onItemAction(StoreOnlineBean item, String action, int position);

    /**
     * 统计事件
     */
    void onEventReport(String query, String itemId, String bannerFrom, int bannerPosition);
}
