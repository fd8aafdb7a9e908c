/*
 * A bare doubly linked node with no methods; all linking is done by the code that owns the lists.
 */
package jp.co.cymevan.engine;

/**
 * One node of SpriteRenderer's text texture cache: the cache slot it stands for and its links in
 * the in-use and free lists.
 */
public class CacheNode {
    public int slot;
    public CacheNode prev;
    public CacheNode next;
}
