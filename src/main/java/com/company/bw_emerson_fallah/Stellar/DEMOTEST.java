/*
 * Runs a console loop that reads one line at a time, maps the numbers 1 to 7 onto AccountManager
 * actions, and stops on "exit" typed in any letter case. One AccountManager is built before the
 * loop and reused, so the account made by option 1 is the one that options 2 and 3 act on.
 */
package com.company.bw_emerson_fallah.Stellar;

import java.io.IOException;
import java.util.Scanner;

public class DEMOTEST {

    //Exit Command
    public static final String EXIT_COMMAND = "exit";

    public static void main(String[] args) throws InterruptedException, IOException {

        Scanner sc = new Scanner(System.in);

        AccountManager accManag = new AccountManager();

        accManag.menu();

        while(true)
        {
            System.out.print("> ");
            // Blocks until a full line arrives; once standard input has ended, Scanner throws
            // NoSuchElementException and the program stops.
            String input = sc.nextLine();
            System.out.println(input);

            // Only a four-character line can be the exit word, so "EXIT" quits but " exit" (five
            // characters) falls through and is dropped when it fails to parse.
            if(input.length() == EXIT_COMMAND.length())
            {
                if(input.toLowerCase().equals(EXIT_COMMAND))
                {
                    System.out.println("Exiting.");
                    break;
                }
            }

            // Non-numeric input is ignored like an unknown option
            int option;
            try {
                // Trimming lets " 4 " select option 4, while "4a" throws and the loop asks again.
                option = Integer.parseInt(input.trim());
            } catch (NumberFormatException e) {
                continue;
            }

            // A number with no case, such as 0 or 8, does nothing and the prompt reappears.
            switch (option) {
                case 1:
                    accManag.createAccount();
                    break;
                case 2:
                    accManag.activateAccount();
                    break;
                case 3:
                    accManag.checkAccountBalance();
                    break;
                case 4:
                    accManag.sendTransaction();
                    break;
                case 5:
                    accManag.checkSourceBalance();
                    break;
                case 6:
                    accManag.checkDestinationBalance();
                    break;
                case 7:
                    accManag.menu();
                    break;
            }

        }

    }

}
