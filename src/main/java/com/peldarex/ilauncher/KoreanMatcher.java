package com.peldarex.ilauncher;

import java.util.Locale;

public class KoreanMatcher {
	private static final char[] choseongTable = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ',
		'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ' , 'ㅇ', 'ㅈ' , 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/*
	 * query가 s의 어느 위치에서든 일치하는지 검사한다. query의 초성은 s의 완성형 글자의 초성과도 일치한다.
	 */
	private static boolean matchesChoseong(String s, String query) {
		if (s.length() < query.length())
			return false;

		charloop: for (int i = 0; i <= (s.length() - query.length()); i++) {
			int startProbe = i;
			for (int j = 0; j < query.length(); j++) {
				if (s.charAt(startProbe + j) == query.charAt(j))
					continue;
				// A query consonant also matches a syllable starting with that consonant, so "ㄱ"
				// matches "가".
				if (isJamo(query.charAt(j))
						&& isHangulSyllable(s.charAt(startProbe + j))
						&& toChoseong(s.charAt(startProbe + j)) == query.charAt(j))
					continue;
				continue charloop;
			}
			/*
			 * 정상적으로 일치가 됬을 경우에는 일치를 리턴.
			 */
			return true;
		}
		/*
		 * 일치를 못하였을 경우에는 false 리턴.
		 */
		return false;
	}

	/*
	 * keywords(검색어)들이 한개라도 맞지 않으면 false return.
	 */
	public static boolean matches(String s, String[] keywords, boolean choseong) {
		if (s == null)
			return false;

		String lcs = s.toLowerCase(Locale.getDefault());
		for (String key : keywords) {
			if (key == null || key.length() == 0)
				continue;
			key = key.toLowerCase(Locale.getDefault());
			if (choseong) {
				if (!matchesChoseong(lcs, key))
					return false;
			} else {
				if (!lcs.contains(key))
					return false;
			}
		}

		return true;
	}

	private static boolean isJamo(char ch) {
		boolean ret = false;
		for (char c : choseongTable) {
			if (c == ch) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private static char toChoseong(char ch) {
		// Each initial consonant spans 588 syllables from '가'; '나' gives (0xB098-0xAC00)/588 = 2,
		// 'ㄴ'.
		int s = (ch - 0xac00) / 588;
		return choseongTable[s];
	}

	/*
	 * 1. 글자의 값이 ‘가’ 보다 크면서 (완성형 한글좌표의 시작) 2. 글자의 값이 ‘힣’ 보다 작고 (완성형 한글좌표의 끝) 이를 만족시켰을 때 한글
	 * 좌표로 판단.
	 */
	private static boolean isHangulSyllable(char ch) {
		return '가' <= ch && ch <= '힣';
	}
}
