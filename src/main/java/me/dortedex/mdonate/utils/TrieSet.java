package me.dortedex.mdonate.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of strings kept as a trie of characters.
 */
public class TrieSet {

    private Node root = new Node();

    /**
     * Holds each string once; null is ignored.
     */
    public void add(String value) {
        if (value == null) {
            return;
        }
        Node node = root;
        for (char c : value.toCharArray()) {
            node = node.children.computeIfAbsent(c, key -> new Node());
        }
        node.member = true;
    }

    public void clear() {
        root = new Node();
    }

    private static class Node {

        private final Map<Character, Node> children = new HashMap<>();
        private boolean member;
    }
}
