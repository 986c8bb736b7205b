/*
 * Builds an operator-only `/tmconfig` command tree for viewing and editing the Tensura
 * reincarnation skill and race lists. Every executing node is wrapped by run, which checks
 * permission through ConfigService.authorize and turns IllegalArgumentException messages into chat
 * failures. Handlers start with current, which refreshes the service and passes each Live snapshot
 * that refresh returns to the sync callback. Lists are read through setting and choices, which
 * merge the stored JSON array with the service's item registry into labelled, counted Choice rows.
 * Edits and undo go to ConfigService.save or undo with the page revision just read, and the
 * resulting snapshot is synced.
 */
package com.github.prinevo.tensuramoreconfigs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

public final class ConfigCommands {
    /**
     * Shared by page and show for the page count, which rounds up. For example, 23 names give (23
     * + 9) / 10 = 3 pages.
     */
    private static final int PAGE_SIZE = 10;
    private static final String PREFIX = "/tmconfig reincarnation";
    /**
     * The group and key of each pool become literal subcommands, and this order is the listing
     * order in pools. The part of path after the dot must be a public field of the matching
     * ReincarnationConfig class for exists to accept it. The full path must also equal a setting
     * path on the reincarnation page, or setting fails.
     */
    private static final List<Pool> POOLS = List.of(
            new Pool("skills", "starting", "Skills.startingSkills", "Starting Unique skills",
                    "Unique skills a player can randomly receive when first reincarnating."),
            new Pool("skills", "second", "Skills.secondSkills", "Second Unique skills",
                    "Possible second Unique skill. Tensura uses this list only when its skill count is 2."),
            new Pool("skills", "resistances", "Skills.learnableResistances", "Learnable resistances",
                    "Resistances available to learn on joining the world. They are not granted immediately."),
            new Pool("races", "starting", "Races.startingRaces", "Starting races",
                    "Races players can choose in the first Race Selection menu."),
            new Pool("races", "random", "Races.randomRaces", "Random starting races",
                    "Races players can receive by choosing Random in the first Race Selection menu."),
            new Pool("races", "reincarnation-spell", "Races.reincarnationRaces", "Reincarnation spell races",
                    "Races players can choose after casting the Reincarnation spell."),
            new Pool("races", "mastered-spell", "Races.reincarnationRacesMastered", "Mastered Reincarnation spell races",
                    "Races players can choose after casting a mastered Reincarnation spell."),
            new Pool("races", "random-spell", "Races.reincarnationRandomRaces", "Random Reincarnation spell races",
                    "Random races after casting the Reincarnation spell."),
            new Pool("races", "random-mastered-spell", "Races.reincarnationRandomRacesMastered",
                    "Random mastered spell races", "Random races after casting a mastered Reincarnation spell."));

    /**
     * Read again on every command and suggestion, so the instance the supplier returns at that
     * moment is the one used.
     */
    private final Supplier<ConfigService> service;
    /**
     * Receives the command source and a Live snapshot after each refresh, and after each save that
     * changed the list or undo.
     */
    private final BiConsumer<CommandSourceStack, ConfigModel.Live> sync;

    private ConfigCommands(Supplier<ConfigService> service, BiConsumer<CommandSourceStack, ConfigModel.Live> sync) {
        this.service = service;
        this.sync = sync;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, Supplier<ConfigService> service,
            BiConsumer<CommandSourceStack, ConfigModel.Live> sync) {
        new ConfigCommands(service, sync).register(dispatcher);
    }

    private void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 hides the whole tree from other sources. Run checks the level again
        // when a command executes.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("tmconfig")
                .requires(source -> source.hasPermission(2))
                .executes(run(ctx -> help(ctx.getSource())));
        LiteralArgumentBuilder<CommandSourceStack> reincarnation = Commands.literal("reincarnation")
                .executes(run(ctx -> help(ctx.getSource())));
        // Pools whose field is absent are left out when the tree is built. The set of subcommands
        // is therefore fixed for the loaded Tensura classes.
        for (String group : List.of("skills", "races")) {
            LiteralArgumentBuilder<CommandSourceStack> category = Commands.literal(group)
                    .executes(run(ctx -> pools(ctx.getSource(), group)));
            POOLS.stream().filter(pool -> pool.group().equals(group) && exists(pool))
                    .forEach(pool -> category.then(pool(pool)));
            reincarnation.then(category);
        }
        reincarnation.then(Commands.literal("undo").executes(run(ctx -> undo(ctx.getSource()))));
        root.then(reincarnation);
        dispatcher.register(root);
    }

    /**
     * Looks up the field name after the first dot with getField, which finds only public fields.
     * For example, "Skills.startingSkills" checks for startingSkills on
     * ReincarnationConfig.Skills. Any group other than "skills" is checked against Races.
     */
    private static boolean exists(Pool pool) {
        try {
            Class<?> type = pool.group().equals("skills")
                    ? ReincarnationConfig.Skills.class : ReincarnationConfig.Races.class;
            type.getField(pool.path().substring(pool.path().indexOf('.') + 1));
            return true;
        } catch (NoSuchFieldException exception) {
            return false;
        }
    }

    /**
     * Builds the subtree for one pool: list, available (with addons and from), mods, add and
     * remove (each with page, addons, from and a free-text name), add all, and removeall. With no
     * further argument the pool literal prints usage.
     */
    private LiteralArgumentBuilder<CommandSourceStack> pool(Pool pool) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(pool.key())
                .executes(run(ctx -> usage(ctx.getSource(), pool)));
        root.then(pages(Commands.literal("list"), pool, "list", ""));
        LiteralArgumentBuilder<CommandSourceStack> available = pages(Commands.literal("available"), pool, "add", "");
        available.then(pages(Commands.literal("addons"), pool, "add", "addons"));
        available.then(from(pool, "add", false));
        root.then(available);
        root.then(Commands.literal("mods").executes(run(ctx -> mods(ctx.getSource(), pool, "add", false))));
        // Add works on entries whose weight is 0, meaning they are not yet in the list. Remove
        // works on entries with a weight above 0.
        for (String action : List.of("add", "remove")) {
            LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal(action)
                    .executes(run(ctx -> show(ctx.getSource(), pool, action, "", 1)));
            command.then(pages(Commands.literal("page"), pool, action, ""));
            command.then(pages(Commands.literal("addons"), pool, action, "addons"));
            command.then(from(pool, action, false));
            // A greedy string takes the rest of the input, so names with spaces need no quotes.
            // Suggestions are quoted by suggestion only when needed, and name undoes that quoting
            // before choose matches the text.
            command.then(Commands.argument("name", StringArgumentType.greedyString())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(choices(service.get(), pool).stream()
                            .filter(choice -> action.equals("add") ? choice.weight() == 0 : choice.weight() > 0)
                            .map(choice -> suggestion(choice.label())), builder))
                    .executes(run(ctx -> choose(ctx.getSource(), pool, action,
                            name(StringArgumentType.getString(ctx, "name"))))));
            // Only add gets an "all" branch. The bulk counterpart for remove is the separate
            // removeall literal below.
            if (action.equals("add")) {
                LiteralArgumentBuilder<CommandSourceStack> all = Commands.literal("all")
                        .executes(run(ctx -> bulk(ctx.getSource(), pool, "add", "")));
                all.then(Commands.literal("addons").executes(run(ctx -> bulk(ctx.getSource(), pool, "add", "addons"))));
                all.then(from(pool, "add", true));
                command.then(all);
            }
            root.then(command);
        }
        // With no filter this sends a "clear" edit. With addons or from, bulk sends "bulk_remove"
        // carrying the filter instead.
        LiteralArgumentBuilder<CommandSourceStack> clear = Commands.literal("removeall")
                .executes(run(ctx -> bulk(ctx.getSource(), pool, "remove", "")));
        clear.then(Commands.literal("addons").executes(run(ctx -> bulk(ctx.getSource(), pool, "remove", "addons"))));
        clear.then(from(pool, "remove", true));
        root.then(clear);
        return root;
    }

    /**
     * Attaches two forms to the given literal: a default that shows page 1, and an optional page
     * number of at least 1. Page numbers beyond the last page are rejected later by page.
     */
    private LiteralArgumentBuilder<CommandSourceStack> pages(LiteralArgumentBuilder<CommandSourceStack> command, Pool pool,
            String action, String filter) {
        return command.executes(run(ctx -> show(ctx.getSource(), pool, action, filter, 1)))
                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                        .executes(run(ctx -> show(ctx.getSource(), pool, action, filter,
                                IntegerArgumentType.getInteger(ctx, "page")))));
    }

    /**
     * A bare "from" lists mod names. With a mod argument, the typed text is resolved to a
     * namespace and used as the filter. The bulk form has no page argument because it edits rather
     * than lists.
     */
    private LiteralArgumentBuilder<CommandSourceStack> from(Pool pool, String action, boolean bulk) {
        LiteralArgumentBuilder<CommandSourceStack> from = Commands.literal("from")
                .executes(run(ctx -> mods(ctx.getSource(), pool, action, bulk)));
        // StringArgumentType.string accepts quoted text, so suggested labels are escaped when they
        // contain spaces or other special characters.
        RequiredArgumentBuilder<CommandSourceStack, String> mod = Commands.argument("mod", StringArgumentType.string())
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                        sources(service.get(), pool).values().stream().map(StringArgumentType::escapeIfRequired), builder));
        mod.executes(run(ctx -> {
            ConfigService editor = current(ctx.getSource());
            String namespace = resolveMod(editor, pool, StringArgumentType.getString(ctx, "mod"));
            return bulk ? bulk(ctx.getSource(), pool, action, namespace)
                    : show(ctx.getSource(), pool, action, namespace, 1);
        }));
        if (!bulk) {
            mod.then(Commands.argument("page", IntegerArgumentType.integer(1))
                    .executes(run(ctx -> {
                        ConfigService editor = current(ctx.getSource());
                        return show(ctx.getSource(), pool, action,
                                resolveMod(editor, pool, StringArgumentType.getString(ctx, "mod")),
                                IntegerArgumentType.getInteger(ctx, "page"));
                    })));
        }
        return from.then(mod);
    }

    /**
     * Every command body runs through this wrapper. A return of 0 tells Brigadier the command
     * failed.
     */
    private Command<CommandSourceStack> run(Function<CommandContext<CommandSourceStack>, Integer> action) {
        return ctx -> {
            try {
                ConfigService.authorize(ctx.getSource().hasPermission(2));
                return action.apply(ctx);
            } catch (IllegalArgumentException exception) {
                ctx.getSource().sendFailure(Component.literal(exception.getMessage()));
                return 0;
            } catch (RuntimeException exception) {
                TensuraMoreConfigs.LOG.error("Reincarnation command failed", exception);
                ctx.getSource().sendFailure(Component.literal("Could not complete the command. Check the server log."));
                return 0;
            }
        };
    }

    /**
     * Refreshes the service before each handler reads it. Every snapshot that refresh returns is
     * forwarded to sync with this source.
     */
    private ConfigService current(CommandSourceStack source) {
        ConfigService editor = service.get();
        editor.refresh().forEach(live -> sync.accept(source, live));
        return editor;
    }

    private int help(CommandSourceStack source) {
        // Called only for its refresh-and-sync side effect, since help prints fixed text.
        current(source);
        say(source, "Edit reincarnation lists with commands. Press Tab to complete each step.");
        say(source, PREFIX + " skills — Unique skills and learnable resistances.");
        say(source, PREFIX + " races — Starting races and Reincarnation spell races.");
        say(source, PREFIX + " undo — Undo the last saved change.");
        return 1;
    }

    private int pools(CommandSourceStack source, String group) {
        ConfigService editor = current(source);
        for (Pool pool : POOLS) {
            if (pool.group().equals(group) && exists(pool)) {
                say(source, pool.prefix() + " — " + pool.label() + " ("
                        + setting(editor, pool).value().getAsJsonArray().size() + " entries)");
                say(source, pool.description());
            }
        }
        say(source, "After the list name, use list, add, remove, add all, or removeall.");
        return 1;
    }

    private int usage(CommandSourceStack source, Pool pool) {
        current(source);
        say(source, pool.label() + ": " + pool.description());
        say(source, pool.prefix() + " list — Show the current names.");
        say(source, pool.prefix() + " add <name> — Add one name; Tab fills it in.");
        say(source, pool.prefix() + " remove <name> — Remove one name; Tab fills it in.");
        say(source, pool.prefix() + " add all — Add every compatible entry.");
        say(source, pool.prefix() + " removeall — Empty this list when safe.");
        say(source, pool.prefix() + " available — Show names you can add.");
        return 1;
    }

    private int show(CommandSourceStack source, Pool pool, String action, String filter, int number) {
        ConfigService editor = current(source);
        // The filter is matched in three ways. An empty filter keeps all names. "addons" keeps
        // every namespace except "tensura". Any other value must equal the entry's namespace
        // exactly. The "list" action is not "add", so it keeps entries with a weight above 0, just
        // like remove.
        List<Choice> selected = choices(editor, pool).stream()
                .filter(candidate -> action.equals("add") ? candidate.weight() == 0 : candidate.weight() > 0)
                .filter(candidate -> filter.isEmpty()
                        || filter.equals("addons") && !ConfigModel.namespace(candidate.id()).equals("tensura")
                        || ConfigModel.namespace(candidate.id()).equals(filter))
                .toList();
        // Page validates the number before anything is printed, so an out-of-range page produces
        // only the failure message.
        List<Choice> visible = page(selected, number);
        // At least one page is reported, so an empty selection shows "page 1/1". For example, 10
        // names give 1 page and 11 give 2.
        int total = Math.max(1, (selected.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        say(source, pool.label() + " — " + (action.equals("add") ? "Available to add" : "Current list")
                + " (" + selected.size() + " names; page " + number + "/" + total + ")");
        say(source, pool.description());
        if (!filter.isEmpty()) {
            say(source, "Source: " + (filter.equals("addons") ? "Addons only" : sources(editor, pool).get(filter)));
        }
        if (visible.isEmpty()) {
            say(source, action.equals("add") ? "No new names in this selection." : "This list is empty.");
        }
        for (Choice choice : visible) {
            say(source, "• " + choice.label() + " — " + choice.source()
                    + (choice.weight() > 1 ? " (" + choice.weight() + " copies)" : ""));
        }
        String prefix = pool.prefix() + " " + action;
        if (!action.equals("list"))
            say(source, prefix + " <name> — Press Tab to fill in a name. Names with spaces do not need quotes.");
        if (number < total) {
            // The hint matches the registered syntax. Examples: "... list 2" for list, "... add
            // page 2" when unfiltered, "... add addons 2" for addons, and "... add from <mod> 2"
            // for a mod filter. The "available" views also hint with "add", since those
            // subcommands show the same selection.
            say(source, "Next page: " + prefix + (action.equals("list") ? " " : filter.isEmpty() ? " page " : " ")
                    + (filter.isEmpty()
                    ? ""
                    : filter.equals("addons") ? "addons " : "from " + StringArgumentType.escapeIfRequired(sources(editor, pool).get(filter)) + " ")
                    + (number + 1));
        }
        return 1;
    }

    private int mods(CommandSourceStack source, Pool pool, String action, boolean bulk) {
        ConfigService editor = current(source);
        say(source, "Mod names for " + pool.label() + " — Press Tab after from to fill one in.");
        // For example, the bulk add form builds "<prefix> add all from ", and the non-bulk remove
        // form builds "<prefix> remove from ".
        String command = pool.prefix() + " " + (bulk ? (action.equals("add") ? "add all" : "removeall") : action) + " from ";
        sources(editor, pool).values()
                .forEach(mod -> say(source, mod + " — " + command + StringArgumentType.escapeIfRequired(mod)));
        return 1;
    }

    /**
     * Maps each namespace to a display name, taken from the first choice in label order that uses
     * that namespace. When two namespaces share a display name case-insensitively, the namespace
     * is appended, as in "Foo (foo)" and "Foo (foo2)". uniqueLabels then numbers any collisions
     * that remain.
     */
    private static Map<String, String> sources(ConfigService editor, Pool pool) {
        Map<String, String> sources = new LinkedHashMap<>();
        choices(editor, pool).forEach(choice -> sources.putIfAbsent(ConfigModel.namespace(choice.id()), choice.source()));
        Map<String, Integer> counts = new LinkedHashMap<>();
        sources.values().forEach(name -> counts.merge(name.toLowerCase(Locale.ROOT), 1, Integer::sum));
        sources.replaceAll((id, label) -> counts.get(label.toLowerCase(Locale.ROOT)) > 1
                ? label + " (" + id + ")" : label);
        uniqueLabels(sources);
        return sources;
    }

    /**
     * An exact, case-sensitive namespace key is accepted first. Otherwise the text must match
     * exactly one display name, ignoring case. Suggestions offer display names, so the second path
     * is the usual one.
     */
    private static String resolveMod(ConfigService editor, Pool pool, String name) {
        Map<String, String> sources = sources(editor, pool);
        if (sources.containsKey(name))
            return name;
        List<String> matches = sources.entrySet().stream()
                .filter(entry -> entry.getValue().equalsIgnoreCase(name))
                .map(Map.Entry::getKey).toList();
        if (matches.size() > 1)
            throw new IllegalArgumentException("That mod name is ambiguous. Press Tab after from to complete its full name.");
        if (matches.isEmpty())
            throw new IllegalArgumentException("Unknown mod name. Press Tab after from, or use " + pool.prefix() + " mods.");
        return matches.getFirst();
    }

    /**
     * Add may match any entry, including ones already present. Remove matches only entries with a
     * weight above 0. A match needs the exact id or the full label, ignoring case.
     */
    private int choose(CommandSourceStack source, Pool pool, String action, String name) {
        ConfigService editor = current(source);
        List<Choice> choices = choices(editor, pool).stream().filter(choice -> action.equals("add") || choice.weight() > 0).toList();
        List<Choice> exactMatches = choices.stream()
                .filter(choice -> choice.id().equals(name) || choice.label().equalsIgnoreCase(name)).toList();
        if (exactMatches.size() > 1)
            throw new IllegalArgumentException("That name belongs to more than one entry. Press Tab to complete its full name.");
        Choice exact = exactMatches.isEmpty() ? null : exactMatches.getFirst();
        if (exact == null) {
            // A bare item name shared by several entries gets the more specific ambiguity message.
            // Any other text that does not match falls through to the "not available" error below.
            List<Choice> matching = choices.stream().filter(choice -> choice.name().equalsIgnoreCase(name)).toList();
            if (matching.size() > 1) {
                throw new IllegalArgumentException("That name belongs to more than one entry. Press Tab to complete a name with its mod in parentheses.");
            }
        }
        if (exact == null)
            throw new IllegalArgumentException("That name is not available here. Use " + pool.prefix() + " " + action + " to see names, or press Tab.");
        // Sends a single add or remove edit carrying the registry id as a JSON string.
        return edit(source, editor, pool, new ConfigModel.Edit(pool.path(), action, new JsonPrimitive(exact.id())));
    }

    /**
     * The filter travels as the "mod" property. It can be "" for all entries, "addons", or a
     * namespace. Removing with no filter becomes a "clear" edit with a JSON null value.
     */
    private int bulk(CommandSourceStack source, Pool pool, String action, String filter) {
        ConfigService editor = current(source);
        JsonObject value = new JsonObject();
        value.addProperty("mod", filter);
        ConfigModel.Edit edit = action.equals("remove") && filter.isEmpty()
                ? new ConfigModel.Edit(pool.path(), "clear", JsonNull.INSTANCE)
                : new ConfigModel.Edit(pool.path(), action.equals("add") ? "bulk_add" : "bulk_remove", value);
        return edit(source, editor, pool, edit);
    }

    /**
     * Reads the page revision just before saving and passes it to save. The stored value is then
     * compared with what save returns. If they are equal, the player is told nothing changed and
     * sync is skipped. Otherwise the new size is reported with sendSuccess, with its broadcast
     * flag set.
     */
    private int edit(CommandSourceStack source, ConfigService editor, Pool pool, ConfigModel.Edit edit) {
        ConfigModel.Page before = editor.page("reincarnation");
        JsonElement previous = setting(editor, pool).value();
        ConfigModel.Live live = editor.save("reincarnation", before.revision(), List.of(edit), source.getTextName());
        if (previous.equals(live.values().get(pool.path()))) {
            say(source, "Already up to date. Nothing changed.");
        } else {
            sync.accept(source, live);
            source.sendSuccess(() -> Component.literal("Saved for the whole server: " + pool.label() + " — "
                    + live.values().get(pool.path()).getAsJsonArray().size() + " entries.")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        return 1;
    }

    private int undo(CommandSourceStack source) {
        ConfigService editor = current(source);
        // Passes the current revision, and always syncs and reports success once undo returns. Any
        // exception undo throws reaches the player through run.
        ConfigModel.Live live = editor.undo("reincarnation", editor.page("reincarnation").revision(), source.getTextName());
        sync.accept(source, live);
        source.sendSuccess(() -> Component.literal("Undid the last Reincarnation change for the whole server.")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Merges the stored list with the item registry into one Choice per id. Weight counts copies
     * of the id in the array, and 0 means absent. Registry items that fit the setting kind are
     * taken in id order, and the first item for each id is kept.
     */
    private static List<Choice> choices(ConfigService editor, Pool pool) {
        ConfigModel.Setting setting = setting(editor, pool);
        Map<String, Integer> present = new LinkedHashMap<>();
        setting.value().getAsJsonArray().forEach(value -> present.merge(ConfigEngine.rawString(value), 1, Integer::sum));
        Map<String, ConfigModel.Item> registry = new LinkedHashMap<>();
        editor.items().stream().filter(candidate -> candidate.fits(setting.kind()))
                .sorted(Comparator.comparing(ConfigModel.Item::id))
                .forEach(candidate -> registry.putIfAbsent(candidate.id(), candidate));
        // Ids stored in the list but missing from the registry get placeholder items labelled
        // "Unavailable …". These are added in sorted order after the registry items. Control
        // characters in the humanized text become spaces. An id with no colon is humanized whole,
        // since indexOf returns -1.
        present.keySet().stream().sorted().filter(id -> !registry.containsKey(id))
                .forEach(id -> registry.put(id, new ConfigModel.Item(id, "Unavailable " + ConfigModel
                        .humanize(id.substring(id.indexOf(':') + 1)).replaceAll("[\\p{Cntrl}]", " "), setting.kind())));
        Map<String, Integer> names = new LinkedHashMap<>();
        Map<String, Integer> qualified = new LinkedHashMap<>();
        for (ConfigModel.Item item : registry.values()) {
            names.merge(item.name().toLowerCase(Locale.ROOT), 1, Integer::sum);
            qualified.merge((item.name() + " (" + item.sourceName() + ")").toLowerCase(Locale.ROOT), 1, Integer::sum);
        }
        Map<String, Integer> positions = new LinkedHashMap<>();
        List<Choice> result = new ArrayList<>();
        for (ConfigModel.Item item : registry.values()) {
            String label = item.name();
            String key = (label + " (" + item.sourceName() + ")").toLowerCase(Locale.ROOT);
            // A name shared by several items gets its source appended. If name and source together
            // are still shared, a running number is added. For example, two "Fire" items from
            // sources A and B become "Fire (A)" and "Fire (B)", while two from A become "Fire (A
            // #1)" and "Fire (A #2)".
            if (names.get(label.toLowerCase(Locale.ROOT)) > 1)
                label += " (" + item.sourceName() + (qualified.get(key) > 1
                        ? " #" + positions.merge(key, 1, Integer::sum) : "") + ")";
            result.add(new Choice(item.id(), label, item.name(), item.sourceName(),
                    present.getOrDefault(item.id(), 0)));
        }
        // This second pass numbers any clashes the suffixes create, such as an item whose plain
        // name is already "Fire (A)".
        Map<String, String> labels = new LinkedHashMap<>();
        result.forEach(choice -> labels.put(choice.id(), choice.label()));
        uniqueLabels(labels);
        // Choice is an immutable record, so each one is rebuilt with its final label.
        result.replaceAll(choice -> new Choice(choice.id(), labels.get(choice.id()), choice.name(), choice.source(), choice.weight()));
        // Labels are sorted ignoring case, and the id breaks ties. This keeps paging and
        // suggestion order stable.
        result.sort(Comparator.comparing(Choice::label, String.CASE_INSENSITIVE_ORDER).thenComparing(Choice::id));
        return result;
    }

    // Quotes names that would otherwise read as a quoted string or a subcommand keyword.
    private static String suggestion(String name) {
        // The keyword check looks at the first word and is case-sensitive. For example, "page two"
        // is suggested as "\"page two\"", while "Page two" stays bare. Backslashes and quotes are
        // escaped so that name can read the quoted form back.
        return !name.startsWith("\"") && !List.of("all", "addons", "from", "page").contains(name.split(" ", 2)[0]) ? name
                : "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Every label that occurs twice or more, ignoring case, is renamed, including the first
     * holder. Keys are processed in sorted order, and each label gets " [n]" with the smallest n
     * not already taken. Each new label is recorded so the next holder gets the next number. For
     * example, two "Fire" labels become "Fire [1]" and "Fire [2]". A label such as "Fire [1]" that
     * already exists is skipped over.
     */
    private static void uniqueLabels(Map<String, String> labels) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        labels.values().forEach(label -> counts.merge(label.toLowerCase(Locale.ROOT), 1, Integer::sum));
        for (Map.Entry<String, String> entry : labels.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList()) {
            if (counts.get(entry.getValue().toLowerCase(Locale.ROOT)) < 2)
                continue;
            int number = 1;
            String unique;
            do {
                unique = entry.getValue() + " [" + number++ + "]";
            } while (counts.containsKey(unique.toLowerCase(Locale.ROOT)));
            counts.put(unique.toLowerCase(Locale.ROOT), 1);
            labels.put(entry.getKey(), unique);
        }
    }

    /**
     * Surrounding whitespace is stripped. Input that starts with a quote is parsed with
     * Brigadier's quoted-string rules, and any text after the closing quote is rejected as a
     * second name. Unquoted input is returned as it is, which matches how suggestion leaves most
     * names bare.
     */
    private static String name(String input) {
        String text = input.strip();
        if (text.startsWith("\"")) {
            try {
                StringReader reader = new StringReader(text);
                String result = reader.readString();
                if (reader.canRead())
                    throw new IllegalArgumentException("Use one name per command.");
                return result;
            } catch (CommandSyntaxException exception) {
                throw new IllegalArgumentException("Close the quotation marks around the name.");
            }
        }
        return text;
    }

    /**
     * Rejects page numbers outside 1 to the page count, which is at least 1. It returns a subList
     * view of the input. For example, 23 values on page 3 give indices 20 to 23.
     */
    static <T> List<T> page(List<T> values, int number) {
        int count = Math.max(1, (values.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (number < 1 || number > count) {
            throw new IllegalArgumentException("That page does not exist. Choose a page from 1 to " + count + ".");
        }
        int start = (number - 1) * PAGE_SIZE;
        return values.subList(start, Math.min(start + PAGE_SIZE, values.size()));
    }

    /**
     * Takes the first setting on the reincarnation page whose path equals the pool path. If none
     * exists, the failure message is shown through run.
     */
    private static ConfigModel.Setting setting(ConfigService editor, Pool pool) {
        return editor.page("reincarnation").settings().stream()
                .filter(field -> field.path().equals(pool.path()))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("This list is not available in your Tensura version."));
    }

    private static void say(CommandSourceStack source, String message) {
        // The false flag keeps these informational lines from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(message), false);
    }

    /**
     * Prefix gives the full command for the pool. For example, group "races" and key
     * "random-spell" give "/tmconfig reincarnation races random-spell".
     */
    private record Pool(String group, String key, String path, String label, String description) {
        private String prefix() {
            return PREFIX + " " + group + " " + key;
        }
    }

    /**
     * Id is the registry id that gets stored. Label is the unique display text, while name and
     * source are the item's raw name and source name. Weight is the number of copies in the list,
     * where 0 means absent.
     */
    private record Choice(String id, String label, String name, String source, int weight) {
    }
}
