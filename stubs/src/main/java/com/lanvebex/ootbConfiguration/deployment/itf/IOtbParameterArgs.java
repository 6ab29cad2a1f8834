// Stand-in for the platform's deployment arguments interface: the arguments and constants of one parameter, by name.
package com.lanvebex.ootbConfiguration.deployment.itf;

public interface IOtbParameterArgs {

    String getArgument(String name);

    String getConstant(String name);

    int setArgument(String name, String value);

    String[] getArgumentsNames();

    String[] getConstantsNames();

    boolean isChecked(String name);

    int setChecked(String name, boolean checked);
}
