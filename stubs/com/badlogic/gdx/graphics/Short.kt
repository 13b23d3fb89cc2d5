// Stand-in for libGDX's Camera (minified as graphics.a_2).
package com.badlogic.gdx.graphics

typealias a_2 = Camera
