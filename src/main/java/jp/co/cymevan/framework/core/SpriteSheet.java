package jp.co.cymevan.framework.core;

/**
 * Sprite sheet slot type of the script engine. The game hands ScriptEngine an array of them
 * (GameScene's spriteArray) and uses no member of it.
 */
public class SpriteSheet {
}
