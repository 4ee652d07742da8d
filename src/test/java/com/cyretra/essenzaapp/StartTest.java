package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import org.junit.Test;

public class StartTest extends AppTestCase {
    @Test
    public void startLoadsPayloadAndShowsHome() {
        MainActivity activity = startApp();
        waitFor("payload", () -> PayloadRepository.isPayloadReady());
        assertEquals(4127, PayloadRepository.getPayload().getPartnerClient().getID());
    }

    @Test
    public void secondStart() {
        MainActivity activity = startApp();
        waitFor("payload", () -> PayloadRepository.isPayloadReady() && PayloadRepository.getPayload().getDevice() != null);
        waitFor("modules", () -> com.cyretra.essenzaapp.data.repositories.ModuleRepository.areAllModulesRunnable());
    }
}
