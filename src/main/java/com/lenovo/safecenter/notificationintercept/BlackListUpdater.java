/*
 * Keeps the ad host lists in the app's files and turns them into an iptables chain run through the
 * root shell. saveLists only writes the files. applyRules reads them back, removes white-listed
 * hosts from the black-listed ones, and queues commands that tear down any old chain, create it
 * again, hook it into OUTPUT and add one DROP rule per host, then runs the whole chain at once.
 * removeRules queues only the teardown. Each call builds its own CommandChain on the application's
 * root transport.
 */
package com.lenovo.safecenter.notificationintercept;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import galdevio.app.GaldevioContext;
import galdevio.root.CommandChain;

/**
 * The ad-blocking rules: the hosts of the cloud URL black list, less those of its white list
 * (files/adurl_black, files/adurl_white), each dropped by an iptables rule of the chain lesafead,
 * which sits in OUTPUT. The rules are run as root.
 */
public final class BlackListUpdater {
    private static final String CHAIN = "lesafead";

    /** Stores the lists; a null list keeps the stored one. */
    public static void saveLists(List<String> white, List<String> black, Context context) {
        write(new File(context.getFilesDir(), "adurl_white"), white);
        write(new File(context.getFilesDir(), "adurl_black"), black);
    }

    /** Builds the chain again from the stored lists. */
    public static void applyRules(Context context) {
        Set<String> hosts = hosts(read(new File(context.getFilesDir(), "adurl_black")));
        hosts.removeAll(hosts(read(new File(context.getFilesDir(), "adurl_white"))));
        CommandChain chain = chain(context);
        // Teardown comes first, so calling applyRules again does not add a second OUTPUT jump or
        // repeat the host rules.
        unhook(chain);
        // -I puts the jump at the head of OUTPUT, so these rules are checked before any other
        // OUTPUT rule.
        chain.append("iptables", "-N", CHAIN).append("iptables", "-I OUTPUT -j", CHAIN);
        for (String host : hosts) {
            // Matches the host name anywhere in the payload of outgoing TCP packets using
            // Boyer-Moore string search.
            chain.append("iptables", "-A", CHAIN, "-p tcp -m string --string", host, "--algo bm -j DROP");
        }
        execute(chain);
    }

    /** Takes the chain out of OUTPUT and deletes it. */
    public static void removeRules(Context context) {
        CommandChain chain = chain(context);
        unhook(chain);
        execute(chain);
    }

    private static void unhook(CommandChain chain) {
        chain.append("iptables", "-D OUTPUT -j", CHAIN).append("iptables", "-F", CHAIN)
                .append("iptables", "-X", CHAIN);
    }

    private static CommandChain chain(Context context) {
        GaldevioContext galdevio = (GaldevioContext) context.getApplicationContext();
        return new CommandChain(galdevio.getRootManager().getRootTransport());
    }

    /**
     * Failures are only logged and callers get no result, so a failed run leaves whatever rules
     * were there.
     */
    private static void execute(CommandChain chain) {
        try {
            chain.run().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host of each entry (a URL or a bare host name). Only plain host names are kept, as they
     * go into a root shell command.
     */
    private static Set<String> hosts(List<String> entries) {
        Set<String> hosts = new LinkedHashSet<String>();
        for (String entry : entries) {
            // Entries without "://" are taken as host names; Uri.getHost gives null for a URL with
            // no host, and the null check drops it.
            String host = entry.contains("://") ? Uri.parse(entry.trim()).getHost() : entry.trim();
            if (host != null && host.matches("[A-Za-z0-9.-]+")) {
                // Lower-casing lets white and black entries that differ only in case cancel out.
                hosts.add(host.toLowerCase());
            }
        }
        return hosts;
    }

    private static void write(File file, List<String> lines) {
        // A null list leaves the file as it was; an empty list empties it.
        if (lines == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(file);
            for (String line : lines) {
                writer.write(line + "\n");
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<String> read(File file) {
        // A missing or unreadable file gives an empty list, so applyRules with nothing saved
        // builds a chain with no host rules.
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            // nothing stored yet
        }
        return lines;
    }
}
