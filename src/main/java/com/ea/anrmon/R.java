package com.ea.anrmon;

public final class R
{
	private R() {}
}
