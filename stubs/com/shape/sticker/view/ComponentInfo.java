// Stand-in for the shape-sticker library's ComponentInfo (com.shape.sticker.view), written from
// its callers in EditActivity: the bitmap, place and kind of one sticker that ShapeStickerView
// draws.
package com.shape.sticker.view;

import android.graphics.Bitmap;

public class ComponentInfo {
	private float posX, posY, rotation;
	private int width, height, resId;
	private Bitmap bitmap;
	// EditActivity hides the hue slider for "white" stickers
	private String colorType, componentType;

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getColorType() {
		return colorType;
	}

	public void setColorType(String colorType) {
		this.colorType = colorType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}
}
