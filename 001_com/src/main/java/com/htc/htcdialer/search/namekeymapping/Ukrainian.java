package com.htc.htcdialer.search.namekeymapping;

public interface Ukrainian {

	char [][] KEY_MAPPING =	{
		};

}
