/*
 * Runs an external command or batch file and copies its standard output to the console line by
 * line. Any failure is logged through FRContext instead of being thrown. main starts it with a
 * fixed batch path.
 */
package com.fr.schedule.dao;

import com.fr.base.FRContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The StartDB is a class intrducing the operation of the database.
 * <p/>
 */
public class StartDB {

    public static void main(String[] args) {
        run(new File("D:/FineReport/develop/code/schedule/db/server.bat").getPath());
    }

    /**
     * Output is read until end of stream before waitFor, so the loop ends only when the process
     * closes its output. Exceptions from either stage are logged and swallowed, so callers never
     * see one.
     */
    public static void run(String batFilePath) {
        try {
            Process process = Runtime.getRuntime().exec(batFilePath);
            InputStream stdin = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(stdin));
            String line = br.readLine();
            while (line != null) {
                System.out.println(line);
                line = br.readLine();
            }
            try {
                process.waitFor();
                br.close();
                stdin.close();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
