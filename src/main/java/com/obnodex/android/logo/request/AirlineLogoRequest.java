package com.obnodex.android.logo.request;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * What AirlineLogoLoader needs to show an airline's logo: the airline code, the view and the size
 * in pixels of the logo, and an optional listener of the load.
 */
public class AirlineLogoRequest {
	private Context context;
	private String airlineCode;
	private ImageView imageView;
	private int width;
	private int height;
	private ImageLoadingListener loadingListener;

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAirlineCode() {
		return airlineCode;
	}

	public void setAirlineCode(String airlineCode) {
		this.airlineCode = airlineCode;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public ImageLoadingListener getLoadingListener() {
		return loadingListener;
	}

	public void setLoadingListener(ImageLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}
}
