// Stand-ins for libGDX utilities under their minified names: r_2 = IntSet, t_2 = Logger.
package com.badlogic.gdx.utils

typealias r_2 = IntSet

typealias t_2 = Logger
