package com.dorlevan.smaintenance.core.proxy;

import com.dorlevan.smaintenance.libs.gson.Gson;
import com.dorlevan.smaintenance.libs.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;

public final class ProxyStateStore {

    private final Path file;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public ProxyStateStore(Path file) {
        this.file = file;
    }

    /**
     * A missing file or a JSON null gives an empty ProxyData. An unreadable file or malformed JSON
     * is thrown unchecked, so no save replaces it. Null maps are replaced because callers use them
     * directly.
     */
    public ProxyData load() {
        try {
            if (!Files.exists(file)) return new ProxyData();
            final ProxyData data = gson.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), ProxyData.class);
            if (data == null) return new ProxyData();
            if (data.states == null) data.states = new LinkedHashMap<>();
            if (data.whitelists == null) data.whitelists = new LinkedHashMap<>();
            return data;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + file, e);
        }
    }

    /**
     * Synchronized so two saves never write the same temp file at once. The temp file sits next to
     * the target, so readers never see half-written JSON. I/O failure is rethrown unchecked.
     */
    public synchronized void save(ProxyData data) {
        try {
            final Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            // write to a temp file first, then replace the real one
            final Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.write(tmp, gson.toJson(data).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file, e);
        }
    }
}
