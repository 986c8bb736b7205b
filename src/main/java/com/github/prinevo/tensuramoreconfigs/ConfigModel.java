/*
 * Shared data types for the config engine, network code and entry point: setting kinds, registry
 * items, settings, pages, edit requests and live values, plus a Gson instance and text helpers.
 * The records only hold values. Item adds the filtering (matches) and kind compatibility (fits)
 * that the engine uses for adding, bulk edits and validation.
 */
package com.github.prinevo.tensuramoreconfigs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class ConfigModel {
    /**
     * HTML escaping is turned off, so characters such as < and = are written as they are.
     */
    public static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();

    public enum Kind {
        BOOLEAN, INTEGER, LONG, DECIMAL, UNIQUE, RACE, RESISTANCE, SKILL;

        /**
         * Depends on declaration order: every constant from UNIQUE onward is a list kind, so a new
         * scalar kind must be declared before UNIQUE.
         */
        public boolean isList() { return ordinal() >= UNIQUE.ordinal(); }
    }

    public record Item(String id, String name, Kind kind, String translationKey, String sourceName) {
        /**
         * The source name is "Tensura" for the tensura namespace and the humanized namespace
         * otherwise, for example "my_addon:x" gives "My Addon". An ID without a colon gives
         * "Unavailable".
         */
        public Item(String id, String name, Kind kind) {
            this(id, name, kind, "", id.startsWith("tensura:") ? "Tensura"
                    : humanize(id.contains(":") ? id.substring(0, id.indexOf(':')) : "Unavailable"));
        }

        /**
         * The mod filter "addons" keeps every namespace except tensura, and any other non-empty
         * filter must equal the namespace exactly. A blank query matches everything, and the match
         * is a case-insensitive substring test on the ID or the name.
         */
        public boolean matches(String query, String modFilter) {
            var sourceId = namespace(id);
            if (!modFilter.isEmpty()) {
                if (modFilter.equals("addons")) {
                    if (sourceId.equals("tensura")) return false;
                } else if (!sourceId.equals(modFilter)) {
                    return false;
                }
            }
            var needle = query.strip().toLowerCase(Locale.ROOT);
            return id.toLowerCase(Locale.ROOT).contains(needle)
                    || name.toLowerCase(Locale.ROOT).contains(needle);
        }

        public boolean fits(Kind requested) {
            // A requested SKILL accepts any non-race item, so a UNIQUE item fits a SKILL list.
            // Every other kind needs an exact match.
            return kind == requested || requested == Kind.SKILL && kind != Kind.RACE;
        }
    }

    public record Setting(String path, String name, String description, Kind kind, JsonElement value,
                          JsonElement defaultValue, double minimum, double maximum) {}

    public record Page(String id, String name, String file, String revision, boolean canUndo,
                       List<Setting> settings) {}

    public record Snapshot(List<Page> pages, List<Item> items) {}
    public record Edit(String path, String action, JsonElement value) {}
    public record Live(String config, Map<String, JsonElement> values) {}

    /**
     * Splits on camel case, underscores and dots, then capitalizes each word. For example,
     * "minAura" becomes "Min Aura".
     */
    public static String humanize(String raw) {
        var value = raw.replaceAll("([a-z0-9])([A-Z])", "$1 $2")
                .replace('_', ' ').replace('.', ' ').strip();
        return Arrays.stream(value.split("\\s+")).filter(part -> !part.isEmpty())
                .map(part -> Character.toUpperCase(part.charAt(0)) + part.substring(1))
                .collect(Collectors.joining(" "));
    }

    public static String namespace(String id) {
        // The text before the first colon. IDs with no colon give "unavailable".
        return id.contains(":") ? id.substring(0, id.indexOf(':')) : "unavailable";
    }

    private ConfigModel() {}
}
