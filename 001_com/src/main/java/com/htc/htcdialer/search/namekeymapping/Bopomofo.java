package com.htc.htcdialer.search.namekeymapping;

public interface Bopomofo {
	char[][] KEY_MAPPING = {
	};
}
