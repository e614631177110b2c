/*
 * Holds ARGB text colours for machine screens, each with alpha 0xFF so the text draws opaque.
 */
package br.com.pritenix.industrialized.client.machine.screen;

final class VanillaMachineTextPalette {
	static final int PRIMARY = 0xFF404040;
	static final int SECONDARY = 0xFF4A4A4A;
	static final int FIELD_TEXT = 0xFFE6E6E6;
	static final int FIELD_INACTIVE = 0xFFA8A8A8;
	static final int POSITIVE = 0xFF145C28;
	static final int NEGATIVE = 0xFF8A2F22;
	static final int ARCANE = 0xFF005A62;
	static final int AMETHYST = 0xFF6A2E91;
	static final int COPPER = 0xFF74402E;
	static final int MODULE = 0xFF6B4E0B;

	/**
	 * Private constructor: the class only holds static constants.
	 */
	private VanillaMachineTextPalette() {
	}
}
