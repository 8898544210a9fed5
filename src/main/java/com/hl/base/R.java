package com.hl.base;

public final class R {
	private R() {}
}
