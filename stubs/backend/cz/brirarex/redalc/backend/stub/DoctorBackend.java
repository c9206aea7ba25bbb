/*
 * Stand-in for the doctor's backend, which can't be had here: a small HTTP server on this machine
 * that answers the app's two calls for real, with the app's own backend.shared DTOs.
 *   POST /patient  registers a patient with a doctor (new id) or updates a registration by its id;
 *                  a doctor e-mail not among the known doctors is refused (400).
 *   POST /report   keeps a report of a registered patient for a known doctor; else 400.
 * Each outcome is printed. Start: see README.md, "Stand-ins".
 */
package cz.brirarex.redalc.backend.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cz.brirarex.redalc.backend.shared.Path;
import cz.brirarex.redalc.backend.shared.dto.DailyReport;
import cz.brirarex.redalc.backend.shared.dto.PatientRegistration;
import cz.brirarex.redalc.backend.shared.dto.Report;
import cz.brirarex.redalc.backend.shared.dto.validation.ValidationError;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoctorBackend {

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    private final HttpServer server;

    private final Set<String> knownDoctors;

    private final Map<Integer, PatientRegistration> registrations = new HashMap<>();

    private final List<Report> reports = new ArrayList<>();

    private int lastId = 0;

    public DoctorBackend(int port, Collection<String> knownDoctors) throws IOException {
        this.knownDoctors = new HashSet<>(knownDoctors);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(Path.PATIENT, new Endpoint<PatientRegistration>(PatientRegistration.class) {
            @Override
            Object answer(PatientRegistration registration) throws Refused {
                return register(registration);
            }
        });
        server.createContext(Path.REPORT, new Endpoint<Report>(Report.class) {
            @Override
            Object answer(Report report) throws Refused {
                return keep(report);
            }
        });
    }

    public void start() {
        server.start();
        System.out.println("Doctor backend on http://localhost:" + server.getAddress().getPort() + ", known doctors " + knownDoctors);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized Map<Integer, PatientRegistration> getRegistrations() {
        return new HashMap<>(registrations);
    }

    private synchronized PatientRegistration register(PatientRegistration registration) throws Refused {
        if (registration.getDoctor() != null && !knownDoctors.contains(registration.getDoctor().getEmail())) {
            throw new Refused("Unknown doctor '" + registration.getDoctor().getEmail() + "'");
        }
        PatientRegistration stored;
        if (registration.getId() == null) {
            if (registration.getPatient() == null || registration.getDoctor() == null) {
                throw new Refused("A new registration needs a patient and a doctor");
            }
            stored = registration;
            stored.setId(++lastId);
            registrations.put(stored.getId(), stored);
            System.out.println("POST /patient: registered patient #" + stored.getId() + " " + stored.getPatient().getFirstName()
                    + " " + stored.getPatient().getLastName() + " with doctor " + stored.getDoctor().getEmail());
        } else {
            stored = registrations.get(registration.getId());
            if (stored == null) {
                throw new Refused("No registration #" + registration.getId());
            }
            if (registration.getPatient() != null) stored.setPatient(registration.getPatient());
            if (registration.getDoctor() != null) stored.setDoctor(registration.getDoctor());
            if (registration.getPlatform() != null) stored.setPlatform(registration.getPlatform());
            if (registration.getPushToken() != null) stored.setPushToken(registration.getPushToken());
            System.out.println("POST /patient: updated registration #" + stored.getId() + " (doctor " + stored.getDoctor().getEmail()
                    + ", push token " + stored.getPushToken() + ")");
        }
        // Reports refer to the patient by the registration's id.
        stored.getPatient().setId(stored.getId());
        return stored;
    }

    private synchronized Report keep(Report report) throws Refused {
        Integer patientId = report.getPatient() == null ? null : report.getPatient().getId();
        if (patientId == null || !registrations.containsKey(patientId)) {
            throw new Refused("Report of an unregistered patient #" + patientId);
        }
        if (!knownDoctors.contains(report.getEmail())) {
            throw new Refused("Report for an unknown doctor '" + report.getEmail() + "'");
        }
        StringBuilder days = new StringBuilder();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (DailyReport day : report.getDailyReports()) {
            if (day == null || day.getDate() == null) {
                throw new Refused("A daily report without a date");
            }
            days.append(' ').append(dayFormat.format(day.getDate())).append('=').append(day.getDayAmount()).append('g');
        }
        reports.add(report);
        System.out.println("POST /report: kept report of patient #" + patientId + " for " + report.getEmail() + ":" + days);
        return report;
    }

    /**
     * A refused request: answered with HTTP 400 and a ValidationError.
     */
    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private abstract class Endpoint<T> implements HttpHandler {

        private final Class<T> type;

        Endpoint(Class<T> type) {
            this.type = type;
        }

        abstract Object answer(T request) throws Refused;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            Object body;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new Refused(exchange.getRequestMethod() + " is not supported");
                }
                T request;
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    request = gson.fromJson(reader, type);
                } catch (JsonParseException e) {
                    throw new Refused("Bad JSON: " + e.getMessage());
                }
                if (request == null) {
                    throw new Refused("Empty request");
                }
                body = answer(request);
            } catch (Refused e) {
                status = 400;
                body = new ValidationError(e.getMessage());
                System.out.println(exchange.getRequestMethod() + " " + path + ": refused, " + e.getMessage());
            }
            byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * Arguments: the port, then the e-mails of the known doctors.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("Usage: DoctorBackend <port> <doctor e-mail>...");
            System.exit(2);
        }
        new DoctorBackend(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length)).start();
    }
}
