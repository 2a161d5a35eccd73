/*
 * Lists, for each index from 0 to 9, the Ukrainian capital letters grouped under that phone keypad
 * digit.
 */
package com.htc.htcdialer.search.namekeymapping;

public interface Ukrainian {

	/**
	 * Indices 0 and 1 hold no letters, and index 9 holds Ь, Ю and Я.
	 */
	char [][] KEY_MAPPING = {
        {},
        {},
        {'А', 'Б', 'В', 'Г', 'Ґ'},
        {'Д', 'Е', 'Є', 'Ж', 'З'},
        {'И', 'І', 'Ї', 'Й', 'К', 'Л'},
        {'М', 'Н', 'О', 'П'},
        {'Р', 'С', 'Т', 'У'},
        {'Ф', 'Х', 'Ц', 'Ч'},
        {'Ш', 'Щ'},
        {'Ь', 'Ю', 'Я'}
    };

}
