package livechat.ui.view

import N.e_2
import Y.h0_2

/**
 * These properties share f and differ only in the mask passed.
 */
public val h0_2.statusBarInsets: e_2
    get() = f(h0_2.m_2.b())

public val h0_2.navigationBarsInsets: e_2
    get() = f(h0_2.m_2.c())

public val h0_2.imeInsets: e_2
    get() = f(h0_2.m_2.h())
