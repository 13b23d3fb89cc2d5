// Stand-in for libGDX's SpriteBatch (minified as g2d.e_2).
package com.badlogic.gdx.graphics.g2d

typealias e_2 = SpriteBatch
