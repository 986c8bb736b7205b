// Stand-in for Tensura's ReincarnationConfig: the lists and numbers that decide what a player gets
// when reincarnating. Defaults name entries of tensura-entries.txt.
package io.github.manasmods.tensura.config;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.List;

@SyncToClient
public class ReincarnationConfig extends ManasConfig {
    public Skills Skills = new Skills();
    public Races Races = new Races();

    @Override
    public String getFileName() {
        return "tensura-reincarnation";
    }

    public static class Skills extends ManasSubConfig {
        public int skillNumber = 1;
        public double additionalUniqueChance = 10.0;
        public List<String> startingSkills = List.of("tensura:great_sage", "tensura:predator", "tensura:starved",
                "tensura:envy", "tensura:berserker", "tensura:chosen_one", "tensura:cook", "tensura:creator",
                "tensura:guardian", "tensura:healer", "tensura:mathematician", "tensura:sniper");
        public List<String> secondSkills = List.of("tensura:great_sage", "tensura:predator");
        public List<String> learnableResistances = List.of("tensura:fire_resistance", "tensura:cold_resistance");
    }

    public static class Races extends ManasSubConfig {
        public List<String> startingRaces = List.of("tensura:human", "tensura:goblin", "tensura:slime");
        public List<String> randomRaces = List.of("tensura:human", "tensura:goblin");
        public List<String> reincarnationRaces = List.of("tensura:human", "tensura:goblin", "tensura:slime", "tensura:orc");
        public List<String> reincarnationRacesMastered = List.of("tensura:human", "tensura:goblin", "tensura:slime",
                "tensura:orc", "tensura:lizardman", "tensura:dwarf");
        public List<String> reincarnationRandomRaces = List.of("tensura:human");
        public List<String> reincarnationRandomRacesMastered = List.of("tensura:human", "tensura:slime");
    }
}
