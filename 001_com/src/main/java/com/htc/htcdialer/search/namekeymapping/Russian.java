package com.htc.htcdialer.search.namekeymapping;

/**
 * Smart Dialing Russian key mapping.
 */
public interface Russian {
	/**
	 * Russian name key mapping list.
	 */
	public static final char[][] KEY_MAPPING = new char[][] {
        {},
        {},
        {'А', 'Б', 'В', 'Г'},
        {'Д', 'Е', 'Ё', 'Ж', 'З'},
        {'И', 'Й', 'К', 'Л'},
        {'М', 'Н', 'О', 'П'},
        {'Р', 'С', 'Т', 'У'},
        {'Ф', 'Х', 'Ц', 'Ч'},
        {'Ш', 'Щ', 'Ъ', 'Ы'},
        {'Ь', 'Э', 'Ю', 'Я'}
    };
}
