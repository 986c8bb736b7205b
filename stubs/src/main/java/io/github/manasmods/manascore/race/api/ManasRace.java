// Stand-in for ManasCore's ManasRace: an entry of the race registry.
package io.github.manasmods.manascore.race.api;

public class ManasRace {
}
