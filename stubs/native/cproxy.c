/*
 * Stand-in for libcproxy.so, the native acceleration proxy ("cproxy") behind
 * com.ixmelor.cproxy.CProxyJNI, whose real library is not available. It exports all 14 natives
 * that CProxyJNI declares. It keeps the values and strings it is given (client key, server list,
 * server time, host lists, option values, callback names) and runs a small forwarding HTTP proxy
 * on 127.0.0.1 with raw sockets:
 *   - init() starts the listener on a free port and returns 0 (1 when it already runs),
 *     getPort() gives that port (0 while stopped), shutdown() stops it, refreshListener()
 *     restarts it when it is not running;
 *   - absolute-form requests ("GET http://host/path") are forwarded in origin form with
 *     "Connection: close", CONNECT host:port is tunnelled, and a request aimed at the proxy
 *     itself (its own address, or origin form) gets 200: the SDK's health check;
 *   - getValueByString(1, host) is 1 when the proxy has carried traffic for host, else 0.
 * It does not accelerate anything, contacts none of the servers it is given and reports no
 * metrics back to Java. Built by the pom with gcc into target/native.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_VALUES 32
#define MAX_STRINGS 16
#define MAX_HOSTS 64
#define HEAD_MAX 16384

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int listen_fd = -1;
static int listen_port = 0;
static int accepting = 0;
static pthread_t accept_thread;

static jint values[MAX_VALUES];
static char *strings[MAX_STRINGS];
static char *client_key;
static char **servers;
static int server_count;
static jlong server_time;
static char *metrics_class, *metrics_method, *suspended_class, *suspended_method;
static char *hosts[MAX_HOSTS];
static int host_count;

static char *copy_string(JNIEnv *env, jstring s) {
	if (s == NULL) {
		return NULL;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL) {
		return NULL;
	}
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static void keep_string(char **slot, char *value) {
	pthread_mutex_lock(&lock);
	free(*slot);
	*slot = value;
	pthread_mutex_unlock(&lock);
}

static void record_host(const char *host) {
	pthread_mutex_lock(&lock);
	int i;
	for (i = 0; i < host_count; i++) {
		if (strcasecmp(hosts[i], host) == 0) {
			break;
		}
	}
	if (i == host_count && host_count < MAX_HOSTS) {
		hosts[host_count++] = strdup(host);
	}
	pthread_mutex_unlock(&lock);
}

static int send_all(int fd, const char *buf, size_t len) {
	while (len > 0) {
		ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
		if (n < 0) {
			if (errno == EINTR) {
				continue;
			}
			return -1;
		}
		buf += n;
		len -= (size_t) n;
	}
	return 0;
}

static void send_status(int fd, const char *status, const char *body) {
	char reply[256];
	snprintf(reply, sizeof reply, "HTTP/1.1 %s\r\nContent-Type: text/plain\r\nContent-Length: %zu\r\n"
			"Connection: close\r\n\r\n%s", status, strlen(body), body);
	send_all(fd, reply, strlen(reply));
}

static int connect_to(const char *host, const char *port) {
	struct addrinfo hints, *res, *ai;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0) {
		return -1;
	}
	int fd = -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0) {
			continue;
		}
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
			break;
		}
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

/* Splits "host:port" or "[v6]:port" in place; port is NULL when absent. */
static void split_authority(char *authority, char **host, char **port) {
	*port = NULL;
	if (authority[0] == '[') {
		char *close_bracket = strchr(authority, ']');
		*host = authority + 1;
		if (close_bracket != NULL) {
			*close_bracket = '\0';
			if (close_bracket[1] == ':') {
				*port = close_bracket + 2;
			}
		}
		return;
	}
	*host = authority;
	char *colon = strrchr(authority, ':');
	if (colon != NULL) {
		*colon = '\0';
		*port = colon + 1;
	}
}

static int is_self(const char *host, const char *port) {
	if (strcmp(host, "127.0.0.1") != 0 && strcasecmp(host, "localhost") != 0) {
		return 0;
	}
	pthread_mutex_lock(&lock);
	int self = port != NULL && atoi(port) == listen_port;
	pthread_mutex_unlock(&lock);
	return self;
}

/* Copies both ways until both sides have closed; half-closes are passed on. */
static void relay(int a, int b) {
	char buf[16384];
	int open_a = 1, open_b = 1;
	while (open_a || open_b) {
		struct pollfd p[2];
		p[0].fd = open_a ? a : -1;
		p[0].events = POLLIN;
		p[1].fd = open_b ? b : -1;
		p[1].events = POLLIN;
		int ready = poll(p, 2, 60000);
		if (ready < 0 && errno == EINTR) {
			continue;
		}
		if (ready <= 0) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			if (p[i].fd < 0 || !(p[i].revents & (POLLIN | POLLHUP | POLLERR))) {
				continue;
			}
			int from = i == 0 ? a : b, to = i == 0 ? b : a;
			ssize_t n = recv(from, buf, sizeof buf, 0);
			if (n <= 0) {
				shutdown(to, SHUT_WR);
				if (i == 0) {
					open_a = 0;
				} else {
					open_b = 0;
				}
			} else if (send_all(to, buf, (size_t) n) < 0) {
				return;
			}
		}
	}
}

/* Rewrites the head for the origin server: origin-form target, no hop-by-hop connection headers. */
static size_t rewrite_head(char *out, size_t cap, const char *method, const char *path,
		const char *version, const char *headers) {
	size_t len = (size_t) snprintf(out, cap, "%s %s %s\r\n", method, path, version);
	const char *line = headers;
	while (line != NULL && *line != '\0' && strncmp(line, "\r\n", 2) != 0 && len < cap) {
		const char *eol = strstr(line, "\r\n");
		size_t line_len = eol != NULL ? (size_t) (eol - line) : strlen(line);
		if (strncasecmp(line, "Proxy-Connection:", 17) != 0 && strncasecmp(line, "Connection:", 11) != 0
				&& strncasecmp(line, "Keep-Alive:", 11) != 0 && line_len + 2 < cap - len) {
			memcpy(out + len, line, line_len);
			memcpy(out + len + line_len, "\r\n", 2);
			len += line_len + 2;
		}
		line = eol != NULL ? eol + 2 : NULL;
	}
	len += (size_t) snprintf(out + len, cap - len, "Connection: close\r\n\r\n");
	return len < cap ? len : cap;
}

static void *handle_client(void *arg) {
	int client = (int) (intptr_t) arg;
	char head[HEAD_MAX + 1];
	size_t len = 0;
	char *end = NULL;
	struct timeval timeout = {30, 0};
	setsockopt(client, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);

	while (end == NULL && len < HEAD_MAX) {
		ssize_t n = recv(client, head + len, HEAD_MAX - len, 0);
		if (n <= 0) {
			close(client);
			return NULL;
		}
		len += (size_t) n;
		head[len] = '\0';
		end = strstr(head, "\r\n\r\n");
	}
	char method[16], target[4096], version[16];
	if (end == NULL || sscanf(head, "%15s %4095s %15s", method, target, version) != 3) {
		send_status(client, "400 Bad Request", "bad request");
		close(client);
		return NULL;
	}
	size_t head_len = (size_t) (end + 4 - head);
	char *host, *port;

	if (strcasecmp(method, "CONNECT") == 0) {
		split_authority(target, &host, &port);
		int server = connect_to(host, port != NULL ? port : "443");
		if (server < 0) {
			send_status(client, "502 Bad Gateway", "cannot connect");
		} else {
			record_host(host);
			const char *ok = "HTTP/1.1 200 Connection established\r\n\r\n";
			if (send_all(client, ok, strlen(ok)) == 0
					&& (len == head_len || send_all(server, head + head_len, len - head_len) == 0)) {
				relay(client, server);
			}
			close(server);
		}
	} else if (strncasecmp(target, "http://", 7) == 0) {
		char *authority = target + 7;
		char *slash = strchr(authority, '/');
		char path[4096] = "/";
		if (slash != NULL) {
			snprintf(path, sizeof path, "%s", slash);
			*slash = '\0';
		}
		split_authority(authority, &host, &port);
		if (is_self(host, port)) {
			send_status(client, "200 OK", "OK");
		} else {
			int server = connect_to(host, port != NULL ? port : "80");
			if (server < 0) {
				send_status(client, "502 Bad Gateway", "cannot connect");
			} else {
				record_host(host);
				char out[HEAD_MAX + 64];
				size_t out_len = rewrite_head(out, sizeof out, method, path, version, strstr(head, "\r\n") + 2);
				if (send_all(server, out, out_len) == 0
						&& (len == head_len || send_all(server, head + head_len, len - head_len) == 0)) {
					relay(client, server);
				}
				close(server);
			}
		}
	} else {
		/* origin form: the request is for the proxy itself */
		send_status(client, "200 OK", "OK");
	}
	close(client);
	return NULL;
}

static void *accept_loop(void *arg) {
	int fd = (int) (intptr_t) arg;
	for (;;) {
		int client = accept(fd, NULL, NULL);
		if (client < 0) {
			if (errno == EINTR || errno == ECONNABORTED) {
				continue;
			}
			break;
		}
		pthread_t worker;
		if (pthread_create(&worker, NULL, handle_client, (void *) (intptr_t) client) != 0) {
			close(client);
		} else {
			pthread_detach(worker);
		}
	}
	pthread_mutex_lock(&lock);
	if (listen_fd == fd) {
		accepting = 0;
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

/* Called with the lock held. Returns 0 when started, 1 when already running, -1 on failure. */
static int start_listener(void) {
	if (listen_fd >= 0 && accepting) {
		return 1;
	}
	if (listen_fd >= 0) {
		/* the accept loop has died: close the old socket and start again */
		shutdown(listen_fd, SHUT_RDWR);
		close(listen_fd);
		pthread_join(accept_thread, NULL);
		listen_fd = -1;
		listen_port = 0;
	}
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0) {
		return -1;
	}
	int on = 1;
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &on, sizeof on);
	struct sockaddr_in addr;
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	socklen_t addr_len = sizeof addr;
	if (bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 64) != 0
			|| getsockname(fd, (struct sockaddr *) &addr, &addr_len) != 0) {
		close(fd);
		return -1;
	}
	accepting = 1;
	if (pthread_create(&accept_thread, NULL, accept_loop, (void *) (intptr_t) fd) != 0) {
		accepting = 0;
		close(fd);
		return -1;
	}
	listen_fd = fd;
	listen_port = ntohs(addr.sin_port);
	return 0;
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_setReportMetricsInfo(JNIEnv *env, jclass cls,
		jstring className, jstring methodName) {
	keep_string(&metrics_class, copy_string(env, className));
	keep_string(&metrics_method, copy_string(env, methodName));
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_setReportSuspendedInfo(JNIEnv *env, jclass cls,
		jstring className, jstring methodName) {
	keep_string(&suspended_class, copy_string(env, className));
	keep_string(&suspended_method, copy_string(env, methodName));
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_setServerTime(JNIEnv *env, jclass cls, jlong time) {
	pthread_mutex_lock(&lock);
	server_time = time;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_ixmelor_cproxy_CProxyJNI_setServerList(JNIEnv *env, jclass cls,
		jobjectArray list) {
	int count = list == NULL ? 0 : (*env)->GetArrayLength(env, list);
	char **copy = calloc((size_t) count + 1, sizeof(char *));
	for (int i = 0; i < count; i++) {
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, list, i);
		copy[i] = copy_string(env, s);
		(*env)->DeleteLocalRef(env, s);
	}
	pthread_mutex_lock(&lock);
	for (int i = 0; i < server_count; i++) {
		free(servers[i]);
	}
	free(servers);
	servers = copy;
	server_count = count;
	pthread_mutex_unlock(&lock);
	return count > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_setClientKey(JNIEnv *env, jclass cls, jstring key) {
	keep_string(&client_key, copy_string(env, key));
}

JNIEXPORT jint JNICALL Java_com_ixmelor_cproxy_CProxyJNI_getPort(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int port = listen_port;
	pthread_mutex_unlock(&lock);
	return port;
}

JNIEXPORT jint JNICALL Java_com_ixmelor_cproxy_CProxyJNI_init(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int result = start_listener();
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_com_ixmelor_cproxy_CProxyJNI_shutdown(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int fd = listen_fd;
	pthread_t thread = accept_thread;
	listen_fd = -1;
	listen_port = 0;
	pthread_mutex_unlock(&lock);
	if (fd >= 0) {
		shutdown(fd, SHUT_RDWR); /* wakes the accept loop */
		close(fd);
		pthread_join(thread, NULL);
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_setString(JNIEnv *env, jclass cls, jint op, jstring value) {
	if (op >= 0 && op < MAX_STRINGS) {
		keep_string(&strings[op], copy_string(env, value));
	}
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_refreshListener(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	start_listener();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_ixmelor_cproxy_CProxyJNI_setValue(JNIEnv *env, jclass cls, jint op, jint value) {
	jint previous = 0;
	if (op >= 0 && op < MAX_VALUES) {
		pthread_mutex_lock(&lock);
		previous = values[op];
		values[op] = value;
		pthread_mutex_unlock(&lock);
	}
	return previous;
}

JNIEXPORT jint JNICALL Java_com_ixmelor_cproxy_CProxyJNI_getValueByString(JNIEnv *env, jclass cls, jint op,
		jstring param) {
	if (op != 1 || param == NULL) {
		return 0;
	}
	char *host = copy_string(env, param);
	jint carried = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; host != NULL && i < host_count; i++) {
		if (strcasecmp(hosts[i], host) == 0) {
			carried = 1;
		}
	}
	pthread_mutex_unlock(&lock);
	free(host);
	return carried;
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_reportMetricsPlaceholder(JNIEnv *env, jclass cls,
		jint timestamp, jstring host, jint port, jstring url, jint method, jint flag, jlongArray timeVals,
		jlongArray dataVals, jlongArray errVals, jlongArray sslVals, jstring flags) {
}

JNIEXPORT void JNICALL Java_com_ixmelor_cproxy_CProxyJNI_reportSuspendedPlaceholder(JNIEnv *env, jclass cls,
		jstring reason, jstring msg) {
}
