/*
 * Exposes Tensura's Reincarnation config as one editable page whose settings are found by
 * reflection over the public fields of its sub-config groups, each keyed as "Group.field" and
 * carried as JSON. Reads go through fields() and get(). A save applies edits with ConfigEngine,
 * validates them, pushes the prior values onto an in-memory undo stack and writes every field back
 * before saving the file. Each save or undo first compares the caller's revision, a hash of the
 * file's bytes, with the stored one, so a change made since the page was shown is refused;
 * refresh() uses the same hash to reload the file after hand edits.
 */
package com.github.prinevo.tensuramoreconfigs;

import com.google.gson.JsonElement;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.skill.Skill;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads and writes Tensura's Reincarnation config as the one page "reincarnation". Every failure
 * meant for the user is an IllegalArgumentException, as in ConfigEngine. Undo steps live in memory.
 */
public final class ConfigService {
    /**
     * The only page id that page() accepts and that nativeSync() answers for.
     */
    private static final String PAGE = "reincarnation";

    private final ReincarnationConfig config;
    private final List<ConfigModel.Item> items;
    /**
     * Newest first: save() pushes the whole value map from before its write and undo() pops it, so
     * repeated undos walk back one save at a time. refresh() leaves the stack alone, so an undo
     * after a hand edit writes back the whole earlier map, hand-edited fields included.
     */
    private final Deque<Map<String, JsonElement>> undoSteps = new ArrayDeque<>();
    /** A short hash of the config file as last read or written. */
    private String revision;

    private ConfigService(ReincarnationConfig config, List<ConfigModel.Item> items) {
        this.config = config;
        this.items = items;
        // Hashed from the file as it is now, so refresh() sees only changes made after creation.
        this.revision = revision();
    }

    /**
     * Races become RACE items, skills UNIQUE or RESISTANCE by Tensura's skill type and SKILL
     * otherwise. The list is built once.
     */
    public static ConfigService create() {
        var config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        if (config == null)
            throw new IllegalStateException("Tensura's Reincarnation config is not registered.");
        var items = new ArrayList<ConfigModel.Item>();
        var races = RaceAPI.getRaceRegistry();
        races.forEach(race -> items.add(item(races.getId(race), ConfigModel.Kind.RACE)));
        var skills = SkillAPI.getSkillRegistry();
        // Anything not of Tensura's Skill class becomes SKILL, as does a Tensura skill of any type
        // other than UNIQUE or RESISTANCE.
        skills.forEach(skill -> items.add(item(skills.getId(skill), !(skill instanceof Skill tensura)
                ? ConfigModel.Kind.SKILL : switch (tensura.getType()) {
                    case UNIQUE -> ConfigModel.Kind.UNIQUE;
                    case RESISTANCE -> ConfigModel.Kind.RESISTANCE;
                    default -> ConfigModel.Kind.SKILL;
                })));
        // An unmodifiable copy, so items() and every snapshot can hand out the same list.
        return new ConfigService(config, List.copyOf(items));
    }

    public static void authorize(boolean permitted) {
        if (!permitted)
            throw new IllegalArgumentException("You need operator permission (level 2) to change the Reincarnation config.");
    }

    /** Loads the client's own values from its file again, when the config is registered. */
    public static void restoreClient() {
        var config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        if (config != null) config.load();
    }

    public List<ConfigModel.Item> items() {
        return items;
    }

    public ConfigModel.Snapshot snapshot() {
        return new ConfigModel.Snapshot(List.of(page(PAGE)), items);
    }

    /**
     * One setting per public field of each sub-config group, e.g. "Skills.startingSkills". A list's
     * kind follows its field name.
     */
    public ConfigModel.Page page(String id) {
        if (!id.equals(PAGE)) throw new IllegalArgumentException("Unknown config: " + id);
        // A fresh instance holds only the field initializers, which serve as each setting's
        // default, while config holds the live values.
        var defaults = new ReincarnationConfig();
        var settings = new ArrayList<ConfigModel.Setting>();
        fields().forEach((path, field) -> {
            var type = field[1].getType();
            var name = field[1].getName();
            // Primitive types pick the scalar kinds; anything else is taken as an id list and
            // typed by name, tested in this order: "startingRaces" gives RACE,
            // "learnableResistances" RESISTANCE, "secondSkills" UNIQUE, and a name with none of
            // the three SKILL.
            var kind = type == boolean.class ? ConfigModel.Kind.BOOLEAN
                    : type == int.class ? ConfigModel.Kind.INTEGER
                    : type == long.class ? ConfigModel.Kind.LONG
                    : type == float.class || type == double.class ? ConfigModel.Kind.DECIMAL
                    : name.contains("Race") ? ConfigModel.Kind.RACE
                    : name.contains("Resistance") ? ConfigModel.Kind.RESISTANCE
                    : name.contains("Skills") ? ConfigModel.Kind.UNIQUE : ConfigModel.Kind.SKILL;
            // An int field gets Integer.MIN_VALUE to Integer.MAX_VALUE, a float or double minus to
            // plus its largest finite value, and a non-number 0 to -0.0, which compare equal. As
            // doubles, the long bounds round to -2^63 and 2^63.
            double maximum = type == int.class ? Integer.MAX_VALUE : type == long.class ? Long.MAX_VALUE
                    : type == float.class ? Float.MAX_VALUE : type == double.class ? Double.MAX_VALUE : 0;
            double minimum = type == int.class ? Integer.MIN_VALUE : type == long.class ? Long.MIN_VALUE : -maximum;
            settings.add(new ConfigModel.Setting(path, ConfigModel.humanize(path), "", kind, get(config, field),
                    get(defaults, field), minimum, maximum));
        });
        return new ConfigModel.Page(PAGE, "Reincarnation", config.getConfigPath().toString(), revision,
                !undoSteps.isEmpty(), settings);
    }

    public ConfigModel.Live live(String id) {
        return new ConfigModel.Live(id, values());
    }

    /** Loads the file again when it changed on disk since it was last read or written. */
    public List<ConfigModel.Live> refresh() {
        // Unchanged bytes mean nothing to resend, so callers get an empty list.
        if (revision().equals(revision)) return List.of();
        config.load();
        // Rehashed after load, so the next refresh compares against the file just read.
        revision = revision();
        return List.of(live(PAGE));
    }

    /** An edit that changes nothing writes nothing and adds no undo step. */
    public ConfigModel.Live save(String id, String revision, List<ConfigModel.Edit> edits, String actor) {
        var page = current(id, revision);
        var values = ConfigEngine.apply(page, items, edits);
        ConfigEngine.validate(page, values, items);
        var before = values();
        // When the edited values equal the current ones, nothing is written, and the revision and
        // the undo stack stay as they were.
        if (!values.equals(before)) {
            // Pushed before the write, so an undo restores exactly the values read here.
            undoSteps.push(before);
            write(values);
            TensuraMoreConfigs.LOG.info("{} saved the Reincarnation config", actor);
        }
        return live(id);
    }

    public ConfigModel.Live undo(String id, String revision, String actor) {
        current(id, revision);
        if (undoSteps.isEmpty()) throw new IllegalArgumentException("There is nothing to undo.");
        // The restored values go onto no stack, so an undo cannot itself be undone.
        write(undoSteps.pop());
        TensuraMoreConfigs.LOG.info("{} undid the last Reincarnation config change", actor);
        return live(id);
    }

    public Map<String, String> nativeSync(String config) {
        return config.equals(PAGE) ? ConfigRegistry.getConfigSyncData(ReincarnationConfig.class) : Map.of();
    }

    private ConfigModel.Page current(String id, String revision) {
        var page = page(id);
        // page() reports the stored revision, not a fresh hash, so this catches saves and undos
        // made since the caller read the page; a hand edit counts only after refresh() has picked
        // it up.
        if (!page.revision().equals(revision))
            throw new IllegalArgumentException("The Reincarnation config changed. Run the command again.");
        return page;
    }

    private Map<String, JsonElement> values() {
        var values = new LinkedHashMap<String, JsonElement>();
        fields().forEach((path, field) -> values.put(path, get(config, field)));
        return values;
    }

    private void write(Map<String, JsonElement> values) {
        try {
            for (var entry : fields().entrySet()) {
                var field = entry.getValue();
                // getGenericType gives Gson the element type of list fields such as List<String>,
                // so they come back as strings.
                field[1].set(field[0].get(config),
                        ConfigModel.JSON.fromJson(values.get(entry.getKey()), field[1].getGenericType()));
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
        config.save();
        // Rehashing the file just written keeps refresh() from treating this service's own save as
        // a hand edit.
        revision = revision();
    }

    private String revision() {
        try {
            return Integer.toHexString(Arrays.hashCode(Files.readAllBytes(config.getConfigPath())));
        } catch (IOException exception) {
            // A missing or unreadable file gives the empty revision rather than an exception.
            return "";
        }
    }

    /**
     * Maps each path to its group field and its field, in declaration order.
     */
    private static Map<String, Field[]> fields() {
        var fields = new LinkedHashMap<String, Field[]>();
        // getFields yields public fields only, inherited ones included, and only fields whose type
        // is a ManasSubConfig become groups. The map keeps the order getFields returns and is
        // rebuilt on every call.
        for (var group : ReincarnationConfig.class.getFields())
            if (ManasSubConfig.class.isAssignableFrom(group.getType()))
                for (var field : group.getType().getFields())
                    fields.put(group.getName() + "." + field.getName(), new Field[] {group, field});
        return fields;
    }

    private static JsonElement get(ReincarnationConfig config, Field[] field) {
        try {
            return ConfigModel.JSON.toJsonTree(field[1].get(field[0].get(config)), field[1].getGenericType());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static ConfigModel.Item item(ResourceLocation id, ConfigModel.Kind kind) {
        // The id string keeps its namespace, while the label is made from the path alone.
        return new ConfigModel.Item(id.toString(), ConfigModel.humanize(id.getPath()), kind);
    }
}
