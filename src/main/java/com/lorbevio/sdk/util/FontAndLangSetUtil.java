package com.lorbevio.sdk.util;

import com.lorbevio.sdk.PopApi;

/**
 * The font the SDK's screens use and the SDK's error texts, in the language the game set
 * (PopApi.getPopLanguage(): "ru", "ar", anything else English).
 */
public class FontAndLangSetUtil {

	/** Asset path of the font, e.g. "fonts/X.OTF", given by the game at init. */
	private static String font;

	public static void setFont(String assetPath) {
		font = assetPath;
	}

	public static String getFont() {
		return font;
	}

	/**
	 * The text for an error code: 1 network or request failure; 2 e-mail (flag true: missing or
	 * not an e-mail, false: badly formed); 3 password missing or too short; 5 a list could not be
	 * loaded; 6 no browser on the device.
	 */
	public static String errorText(int code, boolean flag) {
		String language = PopApi.getPopLanguage();
		if ("ru".equals(language)) {
			switch (code) {
				case 1: return "Ошибка сети, попробуйте позже.";
				case 2: return flag ? "Введите правильный адрес электронной почты." : "Неверный формат адреса электронной почты.";
				case 3: return "Введите пароль не короче 6 символов.";
				case 5: return "Не удалось загрузить список, попробуйте позже.";
				case 6: return "На устройстве не найден браузер.";
				default: return "Неизвестная ошибка.";
			}
		} else if ("ar".equals(language)) {
			switch (code) {
				case 1: return "خطأ في الشبكة، يرجى المحاولة لاحقاً.";
				case 2: return flag ? "يرجى إدخال بريد إلكتروني صحيح." : "صيغة البريد الإلكتروني غير صحيحة.";
				case 3: return "يرجى إدخال كلمة مرور من 6 أحرف على الأقل.";
				case 5: return "تعذر تحميل القائمة، يرجى المحاولة لاحقاً.";
				case 6: return "لم يتم العثور على متصفح على هذا الجهاز.";
				default: return "خطأ غير معروف.";
			}
		} else {
			switch (code) {
				case 1: return "Network error, please try again later.";
				case 2: return flag ? "Please enter a valid e-mail address." : "The e-mail address is not valid.";
				case 3: return "Please enter a password of at least 6 characters.";
				case 5: return "The list could not be loaded, please try again later.";
				case 6: return "No browser was found on this device.";
				default: return "Unknown error.";
			}
		}
	}
}
