/*
 * Holds a mutable row and column pair that reset returns to zero.
 */
package app.game

class Offset {
	var row = 0
	var column = 0
	fun reset() {
		row = 0
		column = 0
	}
}
