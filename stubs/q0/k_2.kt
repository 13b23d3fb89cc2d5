// Stand-in for libGDX's Preferences (minified as q0.k_2); its short members are in minified.
package q0

typealias k_2 = com.badlogic.gdx.Preferences
