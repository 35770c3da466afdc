/*
 * Empty Spring service bean; it has no members yet.
 */
package com.lanravio.webapi.services;

import org.springframework.stereotype.Service;

@Service
public class WhatsappService {
}
