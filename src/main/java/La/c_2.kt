/*
 * Closed set of five singleton variants of f_2, so `when` checks over c_2 can be exhaustive.
 */
package La

public sealed class c_2 : f_2() {

    public object a_2 : c_2()

    public object b_2 : c_2()

    public object c_3 : c_2()

    public object d_2 : c_2()

    public object e_2 : c_2()
}
