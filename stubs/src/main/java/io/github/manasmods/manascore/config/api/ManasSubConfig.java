// Stand-in for ManasCore's ManasSubConfig: a group of settings, written as one TOML table.
package io.github.manasmods.manascore.config.api;

public abstract class ManasSubConfig {
}
