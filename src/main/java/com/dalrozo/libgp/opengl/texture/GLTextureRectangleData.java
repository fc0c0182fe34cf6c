/*
 * Mutable rectangle holding position, size, rotation and an optional texture; every constructor
 * sets fields through translate and size.
 */
package com.dalrozo.libgp.opengl.texture;

public class GLTextureRectangleData {
	public GLTexture texture;
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * No constructor sets this, so it stays 0 until assigned directly.
	 */
	public float rotation = 0.0f;
	
	public GLTextureRectangleData(int x, int y, int width, int height, GLTexture texture) {
		this.texture = texture;
		translate(x, y);
		size(width, height);
	}
	
	public GLTextureRectangleData(int x, int y, int width, int height) {
		// Leaves texture null.
		this(x, y, width, height, null);
	}
	
	public GLTextureRectangleData(int x, int y, GLTexture texture) {
		// Copies the texture's dimensions once, so later changes to them are not followed; a null
		// texture throws here.
		this(x, y, texture.width, texture.height, texture);
	}
	
	public void translate(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
