package persist

/**
 * A whole number that is saved with the game, such as the count of turns played.
 */
class StoredValue(var value: Int = 0)
