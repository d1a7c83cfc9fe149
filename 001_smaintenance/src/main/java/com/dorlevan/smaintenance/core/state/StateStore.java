package com.dorlevan.smaintenance.core.state;

import com.dorlevan.smaintenance.libs.gson.Gson;
import com.dorlevan.smaintenance.libs.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;

/** Loads and saves StoredData as JSON; atomic via temp file then move. */
public final class StateStore {
    private final Path file;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public StateStore(Path file) {
        this.file = file;
    }

    /**
     * A missing file or a JSON null document yields a fresh default StoredData. A read or parse
     * error is thrown unchecked, so no save replaces the file that could not be read.
     */
    public StoredData load() {
        try {
            if (!Files.exists(file)) {
                return new StoredData();
            }
            String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            StoredData data = gson.fromJson(json, StoredData.class);
            if (data == null) {
                return new StoredData();
            }
            // Patches sections the JSON set to null so callers can skip null checks. history and
            // bypassGroups are not patched here.
            if (data.state == null) {
                data.state = new MaintenanceState();
            }
            if (data.whitelist == null) {
                data.whitelist = new LinkedHashMap<>();
            }
            return data;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + file, e);
        }
    }

    /**
     * synchronized so two concurrent saves never write the same .tmp file at once.
     */
    public synchronized void save(StoredData data) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // The temp file sits next to the target, and the target is only replaced after the
            // full document has been written.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.write(tmp, gson.toJson(data).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Unlike load, a failed save is reported to the caller as an unchecked exception.
            throw new IllegalStateException("cannot save " + file, e);
        }
    }
}
