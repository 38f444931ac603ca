/*
 * Example, not part of Essbase: plays Essbase's part for application.EaacsFacade, which Essbase
 * loads as a jar of user-defined functions. It calls the facade's functions as a calc script
 * would, then passes a RUNJAVA call to main(Context, String[]) with the stand-in Context.
 *
 * Arguments: preferences-file structure-file points-file
 * A line of the points file is one data point: the key codes, the year, the period and the value,
 * separated by blanks, e.g. "A DE Y2020 A 1.5" (period A or Q1 to Q4); the channel's result is
 * printed at the end. A line "RUNJAVA method [arguments]" is passed to main(Context, String[]).
 */
package com.hyperion.essbase.calculator;

import Int.ecb.gesmescb.application.EaacsFacade;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class CalcScriptExample
{
    public static void main(String[] args) throws IOException
    {
        final String channel = "example";
        EaacsFacade.loadPreferences(args[0]);
        EaacsFacade.loadStructure(args[1]);
        EaacsFacade.open(channel);
        final BufferedReader points = new BufferedReader(new FileReader(args[2]));
        final Context context = new Context();
        String line;
        while ((line = points.readLine()) != null) {
            final String[] words = line.trim().split("\\s+");
            if ("RUNJAVA".equals(words[0])) {
                final String[] call = new String[words.length - 1];
                System.arraycopy(words, 1, call, 0, call.length);
                EaacsFacade.main(context, call);
                continue;
            }
            final StringTokenizer tokens = new StringTokenizer(line);
            final int count = tokens.countTokens();
            if (count < 4) {
                continue;
            }
            final String[] key = new String[count - 3];
            for (int i = 0; i < key.length; i++) {
                key[i] = tokens.nextToken();
            }
            final String year = tokens.nextToken();
            final String period = tokens.nextToken();
            EaacsFacade.handle(channel, key, year, period, Double.parseDouble(tokens.nextToken()));
        }
        points.close();
        EaacsFacade.close(channel);
        System.out.println("result(" + channel + ") = " + EaacsFacade.result(channel));
        EaacsFacade.remove(channel);
        // RUNJAVA EaacsFacade open ch1, then RUNJAVA EaacsFacade removeAll
        EaacsFacade.main(context, new String[] {"open", "ch1"});
        EaacsFacade.main(context, new String[] {"removeAll"});
    }
}
