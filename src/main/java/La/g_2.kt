/*
 * Closed set of four singleton variants of f_2, so `when` checks over g_2 can be exhaustive.
 */
package La

public sealed class g_2 : f_2() {

    public object a_2 : g_2()

    public object b_2 : g_2()

    public object c_2 : g_2()

    public object d_2 : g_2()
}
