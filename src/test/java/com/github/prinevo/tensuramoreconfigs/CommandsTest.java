/*
 * Drives the /tmconfig chat commands end to end through a Main server started once with Tensura,
 * this mod and an extra entries file, then checks the text replies and the saved config. Each
 * run() feeds one input line and returns what the server printed for it, while config() reads the
 * registered ReincarnationConfig to check the saved lists. All tests share that server and config
 * file, and the tests that save each change a different list.
 */
package com.github.prinevo.tensuramoreconfigs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the commands as the stand-in dedicated server does, with one addon's entries. */
class CommandsTest {
    /**
     * The trailing space lets a test append the pool and action.
     */
    static final String SKILLS = "/tmconfig reincarnation skills ";
    static final String RACES = "/tmconfig reincarnation races ";
    /**
     * Static so the method reference handed to the server at start stays valid for every test;
     * run() clears it before each line.
     */
    static final List<String> out = new ArrayList<>();
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static Main server;

    @BeforeAll
    static void start() throws Exception {
        // Starting without a file gives the values the expectations below are written against,
        // such as two second skills.
        Files.deleteIfExists(Path.of("config/tensura-reincarnation.toml"));
        var err = System.err;
        // Startup messages go to stderr; they are captured for the log check in
        // startsAndShowsHelp, and the real stream is put back afterwards.
        System.setErr(new PrintStream(log, true));
        // The entries file adds the Some Mod entries that the source, addon and ambiguity tests
        // use.
        server = new Main(new MinecraftServer(true, null), out::add, Tensura.class.getName(),
                "--entries", "test-classes/addon-entries.txt", TensuraMoreConfigs.class.getName());
        System.setErr(err);
    }

    static String run(String line) {
        out.clear();
        server.accept(line);
        return String.join("\n", out);
    }

    static ReincarnationConfig config() {
        return ConfigRegistry.getConfig(ReincarnationConfig.class);
    }

    @Test
    void startsAndShowsHelp() {
        assertTrue(log.toString().contains("Loaded Reincarnation config and 29 registry entries; chat commands only"));
        assertTrue(run("/tmconfig").contains("/tmconfig reincarnation undo — Undo the last saved change."));
        // Naming only the page gives the same help as the bare command.
        assertEquals(run("/tmconfig"), run("/tmconfig reincarnation"));
    }

    @Test
    void showsPoolsAndUsage() {
        assertTrue(run("/tmconfig reincarnation skills").contains(SKILLS + "starting — Starting Unique skills (12 entries)"));
        assertTrue(run(RACES + "random").contains(RACES + "random add <name> — Add one name; Tab fills it in."));
    }

    @Test
    void listsPages() {
        assertTrue(run(SKILLS + "starting list").contains("Next page: " + SKILLS + "starting list 2"));
        // Twelve names on two pages put the last two names of the list on page 2, after the count
        // line and the pool's description.
        assertTrue(run(SKILLS + "starting list 2").endsWith("(12 names; page 2/2)\n"
                + "Unique skills a player can randomly receive when first reincarnating.\n• Sniper — Tensura\n• Starved — Tensura"));
        // One past the last page is refused, and the reply names the valid range.
        assertEquals("! That page does not exist. Choose a page from 1 to 2.", run(SKILLS + "starting list 3"));
    }

    @Test
    void showsAvailableNamesBySource() {
        var available = run(SKILLS + "starting available");
        // Both the full available list and the addons view include the Some Mod skill.
        assertTrue(available.contains("(4 names; page 1/1)") && available.contains("• Dreamer — Some Mod"));
        var addons = run(SKILLS + "starting add addons");
        assertTrue(addons.contains("(1 names; page 1/1)") && addons.contains("• Dreamer — Some Mod"));
        // "Some Mod" has to be quoted because an unquoted word ends at the space.
        assertTrue(run(SKILLS + "starting add from \"Some Mod\"").contains("Source: Some Mod\n• Dreamer — Some Mod"));
        assertTrue(run(SKILLS + "starting mods").endsWith("Some Mod — " + SKILLS + "starting add from \"Some Mod\""));
    }

    @Test
    void addsByLabelOrId() {
        // A lower-case label matching both Tensura's and Some Mod's Fire Resistance is refused;
        // naming the mod in parentheses picks one, taking the list from two entries to three.
        assertEquals("! That name belongs to more than one entry. Press Tab to complete a name with its mod in parentheses.",
                run(SKILLS + "resistances add fire resistance"));
        assertEquals("Saved for the whole server: Learnable resistances — 3 entries.",
                run(SKILLS + "resistances add Fire Resistance (Some Mod)"));
        // An id is taken as is and appended after the entry that was added by label.
        run(SKILLS + "resistances add tensura:pain_resistance");
        assertEquals(List.of("tensura:fire_resistance", "tensura:cold_resistance", "some_mod:fire_resistance",
                "tensura:pain_resistance"), config().Skills.learnableResistances);
        // A name outside this pool is refused rather than added.
        assertTrue(run(SKILLS + "resistances add Heat Sense").startsWith("! That name is not available here."));
    }

    @Test
    void removesAndEditsInBulk() throws Exception {
        // The default second list is Great Sage and Predator, so one removal leaves only Predator.
        run(SKILLS + "second remove great sage");
        assertEquals(List.of("tensura:predator"), config().Skills.secondSkills);
        // add all fills in every eligible name, 13 here with Dreamer, while three unique skills
        // stay out.
        run(SKILLS + "second add all");
        assertEquals(13, config().Skills.secondSkills.size());
        assertTrue(config().Skills.secondSkills.contains("some_mod:dreamer"));
        assertFalse(config().Skills.secondSkills.stream().anyMatch(List.of(
                "tensura:godly_craftsman", "tensura:gluttony", "tensura:anti_skill")::contains));
        // removeall addons drops only the Some Mod entry, taking the list from 13 to 12.
        assertEquals("Saved for the whole server: Second Unique skills — 12 entries.", run(SKILLS + "second removeall addons"));
        assertFalse(config().Skills.secondSkills.contains("some_mod:dreamer"));

        // A refused save must leave the file byte for byte as it was.
        var file = Files.readAllBytes(config().getConfigPath());
        assertTrue(run(RACES + "random removeall").startsWith("! Keep at least one available race"));
        assertArrayEquals(file, Files.readAllBytes(config().getConfigPath()));
    }

    @Test
    void undoesTheLastSave() {
        // Adding Orc is the last save, so undo removes it and the three default starting races
        // return.
        run(RACES + "starting add Orc");
        assertEquals("Undid the last Reincarnation change for the whole server.", run("/tmconfig reincarnation undo"));
        assertEquals(List.of("tensura:human", "tensura:goblin", "tensura:slime"), config().Races.startingRaces);
    }

    @Test
    void completesNames() {
        // Completion offers the keywords first, then names for the action: for add, the races not
        // yet in the list plus all; for remove, those already in it.
        assertEquals(List.of("page", "addons", "from", "Dwarf", "Elf", "Lizardman", "all"),
                run("tab " + RACES + "reincarnation-spell add ").lines().toList());
        assertEquals(List.of("page", "addons", "from", "Goblin", "Human", "Orc", "Slime"),
                run("tab " + RACES + "reincarnation-spell remove ").lines().toList());
        // Sources with a space are offered quoted, so they parse as one word.
        assertEquals(List.of("Tensura", "\"Some Mod\""), run("tab " + RACES + "reincarnation-spell add from ").lines().toList());
    }

    @Test
    void refusesPlayersBelowLevelTwo() {
        // Steve joins without op, so the level-2 requirement hides /tmconfig and the dispatcher
        // answers as it does for an unknown command.
        assertTrue(run("join Steve").startsWith("Steve received SyncConfigToClientPayload"));
        assertEquals("! Unknown or incomplete command.", run("as Steve /tmconfig"));
    }
}
