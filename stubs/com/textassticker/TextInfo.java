// Stand-in for the text-sticker library's TextInfo (com.textassticker), written from its callers:
// the look and place of one text sticker, as EditActivity fills it from TextActivity's result and
// TextStickerView draws it.
package com.textassticker;

public class TextInfo {
	private float posX, posY, rotation;
	private int width, height;
	private String text = "", fontName = "";
	private int textColor, textAlpha = 100, shadowColor, shadowProg, bgColor, bgAlpha = 255;
	// "0" means none; otherwise an asset path such as "textures/a.png" or "gradient/b.png"
	private String bgDrawable = "0", txtGrtImg = "0";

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	// 0..100
	public int getTextAlpha() {
		return textAlpha;
	}

	public void setTextAlpha(int textAlpha) {
		this.textAlpha = textAlpha;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	// The shadow radius in pixels; 0 draws no shadow
	public int getShadowProg() {
		return shadowProg;
	}

	public void setShadowProg(int shadowProg) {
		this.shadowProg = shadowProg;
	}

	// 0 means no background colour
	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public String getBgDrawable() {
		return bgDrawable;
	}

	public void setBgDrawable(String bgDrawable) {
		this.bgDrawable = bgDrawable;
	}

	public String getTxtGrtImg() {
		return txtGrtImg;
	}

	public void setTxtGrtImg(String txtGrtImg) {
		this.txtGrtImg = txtGrtImg;
	}

	// 0..255
	public int getBgAlpha() {
		return bgAlpha;
	}

	public void setBgAlpha(int bgAlpha) {
		this.bgAlpha = bgAlpha;
	}
}
