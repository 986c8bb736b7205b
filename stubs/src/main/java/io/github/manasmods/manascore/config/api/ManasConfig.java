// Stand-in for ManasCore's ManasConfig: the public fields of a subclass are kept in
// config/<file name>.toml; a field whose type extends ManasSubConfig is a TOML table.
package io.github.manasmods.manascore.config.api;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ManasConfig {
    public abstract String getFileName();

    public Path getConfigPath() {
        return Path.of("config", getFileName() + ".toml");
    }

    /** Reads the file, or writes the current values to it when there is none. */
    public void load() {
        if (!Files.exists(getConfigPath())) {
            save();
            return;
        }
        try {
            loadFromString(Files.readString(getConfigPath()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void save() {
        try {
            Files.createDirectories(getConfigPath().getParent());
            Files.writeString(getConfigPath(), saveToString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void loadFromString(String toml) {
        read(this, new TomlParser().parse(toml));
    }

    public String saveToString() {
        Config toml = TomlFormat.newConfig(LinkedHashMap::new);
        write(this, toml);
        return new TomlWriter().writeToString(toml);
    }

    private static void read(Object holder, Config toml) {
        try {
            for (Field field : holder.getClass().getFields()) {
                Object value = toml.get(List.of(field.getName()));
                if (value instanceof Config table)
                    read(field.get(holder), table);
                else if (value instanceof Number number)
                    field.set(holder, field.getType() == int.class ? (Object) number.intValue()
                            : field.getType() == long.class ? (Object) number.longValue()
                            : field.getType() == float.class ? (Object) number.floatValue() : number.doubleValue());
                else if (value instanceof List<?> list)
                    field.set(holder, new ArrayList<>(list));
                else if (value != null)
                    field.set(holder, value);
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static void write(Object holder, Config toml) {
        try {
            for (Field field : holder.getClass().getFields()) {
                Object value = field.get(holder);
                if (value instanceof ManasSubConfig) {
                    Config table = toml.createSubConfig();
                    write(value, table);
                    value = table;
                }
                toml.set(List.of(field.getName()), value);
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
