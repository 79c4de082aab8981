package com.renlanix.suratdp;

/**
 * One news entry; MainActivity keeps a list of them.
 */
public class News {
}
