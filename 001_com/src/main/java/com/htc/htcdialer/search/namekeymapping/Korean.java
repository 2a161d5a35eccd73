package com.htc.htcdialer.search.namekeymapping;

public interface Korean {
    
    static char[][] KEY_MAPPING = new char[][] {
         
    };

}
