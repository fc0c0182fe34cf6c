/*
 * Stand-in for the GL renderer library's texture (com.dalrozo.libgp), which no registry serves:
 * the fields the app reads.
 */
package com.dalrozo.libgp.opengl.texture

class GLTexture(@JvmField var textureId: Int, @JvmField var width: Int, @JvmField var height: Int)
