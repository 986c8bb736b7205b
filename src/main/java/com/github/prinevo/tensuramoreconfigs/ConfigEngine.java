/*
 * Applies a batch of user edits to one page's settings and checks the result before it is kept.
 * apply deep-copies each setting's current value and runs the edits in order, so each edit sees
 * the value left by the edits before it, then returns the new path-to-value map. validate checks
 * that map against the page, the available items and rules that span several settings. The helpers
 * scalar, strings, array, id and rawString convert between JSON and plain values, and they reject
 * bad input with an IllegalArgumentException that carries a user-facing message.
 */
package com.github.prinevo.tensuramoreconfigs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ConfigEngine {
    /**
     * bulk_add never adds these skills, even when they match its filter. A single add of one of
     * these IDs is still accepted.
     */
    private static final Set<String> BULK_EXCLUDED_SKILLS = Set.of(
            "tensura:godly_craftsman", "tensura:gluttony", "tensura:anti_skill");

    /**
     * Each value is deep-copied, so edits never change the page's own JSON. The returned map keeps
     * the page's setting order.
     */
    public static Map<String, JsonElement> apply(
            ConfigModel.Page page, List<ConfigModel.Item> items, List<ConfigModel.Edit> edits) {
        var settings = new LinkedHashMap<String, ConfigModel.Setting>();
        var values = new LinkedHashMap<String, JsonElement>();
        for (var setting : page.settings()) {
            settings.put(setting.path(), setting);
            values.put(setting.path(), setting.value().deepCopy());
        }

        // The cap covers the whole batch before any edit is checked, so 257 edits fail even when
        // every one is valid.
        if (edits.size() > 256)
            throw new IllegalArgumentException("Save this batch before making more changes.");
        for (var edit : edits) {
            if (edit == null || edit.path() == null || edit.action() == null)
                throw new IllegalArgumentException("Invalid edit.");
            var setting = settings.get(edit.path());
            if (setting == null) throw new IllegalArgumentException("Unknown setting: " + edit.path());

            // Both scalar and list settings accept reset, which stores a fresh copy of the
            // default.
            if (edit.action().equals("reset")) {
                values.put(edit.path(), setting.defaultValue().deepCopy());
                continue;
            }
            // Scalar settings accept only set. The value is parsed and range-checked by scalar, so
            // one bad value aborts the whole batch.
            if (!setting.kind().isList()) {
                if (!edit.action().equals("set"))
                    throw new IllegalArgumentException("Invalid value action: " + edit.action());
                values.put(edit.path(), scalar(setting, edit.value()));
                continue;
            }

            // The list is rebuilt from the current value, which may already include earlier edits
            // in this batch. Every entry must be a JSON string, or rawString throws.
            var list = new ArrayList<String>();
            values.get(edit.path()).getAsJsonArray().forEach(element -> list.add(rawString(element)));
            switch (edit.action()) {
                // The ID must match the registry-ID pattern and be an available item that fits
                // this kind. Adding an entry that is already present changes nothing.
                case "add" -> {
                    var id = id(edit.value());
                    if (!contains(items, setting.kind(), id))
                        throw new IllegalArgumentException("This entry is not an available "
                                + setting.kind().name().toLowerCase(Locale.ROOT) + ": " + id);
                    if (!list.contains(id)) list.add(id);
                }
                // The value is not checked against the ID pattern or the available items, so stale
                // entries can still be removed.
                case "remove" -> list.removeIf(id -> id.equals(rawString(edit.value())));
                case "bulk_add" -> {
                    if (!(edit.value() instanceof JsonObject filter))
                        throw new IllegalArgumentException("Invalid filter.");
                    // A missing query or mod becomes an empty string, which matches every item.
                    String query = filter.has("query") ? rawString(filter.get("query")) : "";
                    String mod = filter.has("mod") ? rawString(filter.get("mod")) : "";
                    if (query.length() > 128 || mod.length() > 128)
                        throw new IllegalArgumentException("Filter is too long.");
                    // The set is seeded with the current entries, so items are appended in the
                    // items list's order and are never duplicated.
                    var unique = new LinkedHashSet<>(list);
                    for (var item : items) {
                        // For a SKILL list, fits accepts any item that is not a race.
                        if (!item.fits(setting.kind()) || BULK_EXCLUDED_SKILLS.contains(item.id()))
                            continue;
                        if (item.matches(query, mod) && unique.add(item.id())) list.add(item.id());
                    }
                }
                case "bulk_remove" -> {
                    if (!(edit.value() instanceof JsonObject filter))
                        throw new IllegalArgumentException("Invalid filter.");
                    // mod is required, because rawString throws when it is absent. Each entry is
                    // wrapped in a throwaway Item with an empty name, so matches tests only its
                    // namespace. For example, mod "addons" removes every entry outside the tensura
                    // namespace.
                    String mod = rawString(filter.get("mod"));
                    list.removeIf(id -> new ConfigModel.Item(id, "", setting.kind()).matches("", mod));
                }
                case "clear" -> list.clear();
                // Keeps only the entries that are still available items fitting this kind.
                case "clean" -> list.removeIf(id -> !contains(items, setting.kind(), id));
                case "copy" -> {
                    // The source is the path of another setting on the same page with the same
                    // kind. Its value, including any edits made earlier in this batch, replaces
                    // this list.
                    String source = edit.value() instanceof JsonPrimitive primitive
                            ? primitive.getAsString() : "";
                    if (!settings.containsKey(source) || settings.get(source).kind() != setting.kind())
                        throw new IllegalArgumentException("Choose a compatible list to copy.");
                    list.clear();
                    values.get(source).getAsJsonArray()
                            .forEach(element -> list.add(rawString(element)));
                }
                default -> throw new IllegalArgumentException("Invalid list action: " + edit.action());
            }
            // The cap is checked after each list edit, so one oversized bulk_add fails the whole
            // batch.
            if (list.size() > 8192)
                throw new IllegalArgumentException("A list can contain at most 8,192 entries.");
            values.put(edit.path(), array(list));
        }
        return values;
    }

    /**
     * Stops at the first problem by throwing and returns normally when every check passes. Scalars
     * are re-parsed through scalar only to check them.
     */
    public static void validate(ConfigModel.Page page, Map<String, JsonElement> values,
            List<ConfigModel.Item> items) {
        for (var setting : page.settings()) {
            var value = values.get(setting.path());
            if (value == null)
                throw new IllegalArgumentException("Missing setting: " + setting.name());
            if (!setting.kind().isList()) {
                scalar(setting, value);
                continue;
            }
            // An entry passes if it is in the stored value or the default, even when it is no
            // longer available, so a save never forces stale entries out.
            var currentValues = strings(setting.value());
            var defaults = strings(setting.defaultValue());
            var proposed = strings(value);
            // This counts the raw array, duplicates included, while strings collapses duplicates.
            if (value.getAsJsonArray().size() > 8192)
                throw new IllegalArgumentException("A list can contain at most 8,192 entries.");
            for (var entry : proposed) {
                if (currentValues.contains(entry) || defaults.contains(entry)
                        || contains(items, setting.kind(), entry)) continue;
                throw new IllegalArgumentException("Unknown or incompatible entry: " + entry);
            }
        }
        // Each pair is compared only when both paths exist in the map.
        compare(values, "minAura", "maxAura");
        compare(values, "minMagicule", "maxMagicule");
        compare(values, "baseMagicule", "maximumMagicule");
        if (page.id().equals("reincarnation")) {
            for (String path : values.keySet()) {
                // Any path ending in randomRaces or randomRacesMastered, in any case, needs at
                // least one available race. Entries kept only because they were stored before do
                // not count here.
                if ((path.toLowerCase(Locale.ROOT).endsWith("randomraces")
                                || path.toLowerCase(Locale.ROOT).endsWith("randomracesmastered"))
                        && strings(values.get(path)).stream()
                                .noneMatch(id -> contains(items, ConfigModel.Kind.RACE, id)))
                    throw new IllegalArgumentException("Keep at least one available race in this"
                            + " Random list. Tensura cannot use an empty Random list.");
            }
            // Without both the skill pool and the skill count, the unique-skill check is skipped.
            if (!values.containsKey("Skills.startingSkills")
                    || !values.containsKey("Skills.skillNumber")) return;

            var uniquePool = strings(values.get("Skills.startingSkills")).stream()
                    .filter(id -> contains(items, ConfigModel.Kind.UNIQUE, id)).toList();
            int skillNumber = values.get("Skills.skillNumber").getAsInt();
            // When the chance is missing it counts as 100.
            double chance = values.containsKey("Skills.additionalUniqueChance")
                    ? values.get("Skills.additionalUniqueChance").getAsDouble() : 100.0;
            // The check passes when the pool is empty, the chance is zero or less, or skillNumber
            // is no more than the pool size. For example, 3 available uniques with skillNumber 3
            // pass.
            if (uniquePool.isEmpty() || chance <= 0.0 || skillNumber <= uniquePool.size()) return;

            // Only a skillNumber of 2 can be saved by a second pool. For example, 1 unique in the
            // first pool plus a different available unique in secondSkills passes, while
            // skillNumber 3 with the same pools fails.
            boolean secondPoolWorks = skillNumber == 2
                    && values.containsKey("Skills.secondSkills")
                    && strings(values.get("Skills.secondSkills")).stream()
                            .anyMatch(id -> !uniquePool.contains(id)
                                    && contains(items, ConfigModel.Kind.UNIQUE, id));
            if (!secondPoolWorks) {
                throw new IllegalArgumentException("There are too few available Unique skills"
                        + " for " + skillNumber + " rolls. Add more skills or lower Skill"
                        + " number.");
            }
        }
    }

    /**
     * Returns a new, normalized primitive. A BOOLEAN setting needs a real JSON boolean, and the
     * string "true" is refused. Number settings accept numeric or string primitives.
     */
    public static JsonElement scalar(ConfigModel.Setting setting, JsonElement element) {
        if (element == null || !element.isJsonPrimitive())
            throw new IllegalArgumentException("Enter a value for " + setting.name() + ".");
        if (setting.kind() == ConfigModel.Kind.BOOLEAN) {
            if (!element.getAsJsonPrimitive().isBoolean())
                throw new IllegalArgumentException("Use true or false for " + setting.name() + ".");
            return new JsonPrimitive(element.getAsBoolean());
        }
        try {
            // For a LONG, the only requirement is that the value fits exactly in a long; minimum
            // and maximum are never read. INTEGER and DECIMAL values are range-checked before they
            // are converted.
            var number = new BigDecimal(element.getAsString().strip());
            if (setting.kind() == ConfigModel.Kind.LONG)
                return new JsonPrimitive(number.longValueExact());
            if (number.compareTo(BigDecimal.valueOf(setting.minimum())) < 0
                    || number.compareTo(BigDecimal.valueOf(setting.maximum())) > 0)
                throw new IllegalArgumentException(setting.name() + " must be between "
                        + format(setting.minimum()) + " and " + format(setting.maximum()) + ".");
            return switch (setting.kind()) {
            // intValueExact accepts "3.0" as 3, but "3.5" throws ArithmeticException and turns
            // into the whole-number message.
            case INTEGER -> new JsonPrimitive(number.intValueExact());
            case DECIMAL -> {
                double value = number.doubleValue();
                // A double that overflows to infinity ends up with the same message as text that
                // cannot be parsed.
                if (!Double.isFinite(value)) throw new NumberFormatException();
                yield new JsonPrimitive(value);
            }
            // List kinds reach this branch. The catch below does not handle this exception, so its
            // message is kept.
            default -> throw new IllegalArgumentException("Invalid value type.");
            };
        } catch (NumberFormatException | ArithmeticException exception) {
            throw new IllegalArgumentException("Enter a valid "
                    + (setting.kind() == ConfigModel.Kind.DECIMAL ? "number" : "whole number")
                    + " for " + setting.name() + ".");
        }
    }

    /**
     * A linear scan that needs the exact ID and a kind accepted by fits.
     */
    public static boolean contains(List<ConfigModel.Item> items, ConfigModel.Kind kind, String id) {
        return items.stream().anyMatch(item -> item.id().equals(id) && item.fits(kind));
    }

    /**
     * Keeps the first-seen order and drops duplicates. It throws when the element is not an array
     * or when any entry is not a string.
     */
    public static LinkedHashSet<String> strings(JsonElement element) {
        if (element == null || !element.isJsonArray())
            throw new IllegalArgumentException("Invalid list value.");
        var values = new LinkedHashSet<String>();
        for (var value : element.getAsJsonArray()) values.add(rawString(value));
        return values;
    }

    public static JsonArray array(Iterable<String> values) {
        var array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    /**
     * Accepts lowercase namespace:path IDs of at most 256 characters. "tensura:gluttony" passes,
     * while "Tensura:x" and "gluttony" fail.
     */
    public static String id(JsonElement element) {
        var id = rawString(element);
        if (id.length() > 256 || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid registry ID: " + id);
        return id;
    }

    /**
     * Only JSON strings are accepted. Numbers and booleans are refused, even though getAsString
     * would turn them into text.
     */
    public static String rawString(JsonElement element) {
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException("Invalid registry entry.");
        return element.getAsString();
    }

    /**
     * The two values are compared as doubles, and equal values are allowed.
     */
    private static void compare(Map<String, JsonElement> values, String low, String high) {
        if (!values.containsKey(low) || !values.containsKey(high)) return;
        if (values.get(low).getAsDouble() > values.get(high).getAsDouble())
            throw new IllegalArgumentException(ConfigModel.humanize(low) + " cannot exceed "
                    + ConfigModel.humanize(high) + ".");
    }

    /**
     * Gives plain text without trailing zeros, for example 10.0 becomes "10" and 1.0E7 becomes
     * "10000000".
     */
    private static String format(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private ConfigEngine() {}
}
