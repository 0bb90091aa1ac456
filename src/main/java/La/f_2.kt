package La

// The kind of a descriptor; c_2 and g_2 hold the cases.
public sealed class f_2
