package La

// A structure's descriptor: e() is its element count, h(i) the descriptor of element i.
public interface d_2 {
    public fun e(): Int

    public fun h(index: Int): d_2
}
