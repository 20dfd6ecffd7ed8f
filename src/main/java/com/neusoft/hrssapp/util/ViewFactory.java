/*
 * Builds one banner image view per call by inflating the view_banner layout, whose root must be an
 * ImageView for the cast to work, and asks the shared ImageLoader to fill it from the given
 * address.
 */
package com.neusoft.hrssapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.neusoft.hrssapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的图片视图，图片由ImageLoader按地址加载
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
