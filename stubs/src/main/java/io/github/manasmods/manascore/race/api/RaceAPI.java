// Stand-in for ManasCore's RaceAPI: the race registry.
package io.github.manasmods.manascore.race.api;

import dev.architectury.registry.registries.Registrar;

public class RaceAPI {
    private static final Registrar<ManasRace> RACES = new Registrar<>();

    public static Registrar<ManasRace> getRaceRegistry() {
        return RACES;
    }
}
