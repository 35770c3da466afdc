package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

/**
 * The status entry of a sent SMS, as the SMS host answers it.
 */
public class VerifSmsStatus implements Serializable {
}
