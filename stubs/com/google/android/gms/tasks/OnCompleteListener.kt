// Stand-in for Play services Tasks' OnCompleteListener (minified as v2.e_2).
package v2

fun interface e_2<T> {
    fun a(task: j_2<T>)
}
