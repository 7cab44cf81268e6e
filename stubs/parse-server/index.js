// Stand-in for the game's server (a Parse backend), which is not in the project: parse-server on
// the local PostgreSQL at http://127.0.0.1:1337/parse, with the cloud code in cloud/main.js.
// Started by start.sh.
// No log files: the start script keeps the output in server.log.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const express = require('express');
const { ParseServer } = require('parse-server');

const api = new ParseServer({
	appId: 'ultimatefriendtest',
	clientKey: 'ultimatefriendtest-client-key',
	masterKey: 'ultimatefriendtest-master-key',
	serverURL: 'http://127.0.0.1:1337/parse',
	databaseURI: 'postgres://ultimatefriendtest:ultimatefriendtest@127.0.0.1:5432/ultimatefriendtest',
	cloud: __dirname + '/cloud/main.js',
	auth: { facebook: { module: require('./facebook-auth') } },
	allowClientClassCreation: true,
	allowCustomObjectId: true, // only so the seeded Store rows keep the objectIds the app sends
	enforcePrivateUsers: false,
	logsFolder: null,
	verifyServerUrl: false
});

// The Store rows ActivityStore2's slots need. The three in-app items keep the objectIds the app
// sends to saveTransaction; coin prices are whole numbers.
const STORE = [
	['wwqyWvEgVA', 'Ad Free', 'adFree.version.isPromo', 'ad_free_1.99', 1.99],
	['lWl5QRe3JO', '1000 Coins', 'getMoreCoins.1000Coins', '1000_coins_0.99', 0.99],
	['PqJSM6IQ15', '10000 Coins', 'getMoreCoins.10000Coins', '10000_coins_1.99', 1.99],
	[null, '1 Bomb', 'getBombs.1Bomb', '', 100],
	[null, '5 Bombs', 'getBombs.5Bombs', '', 400],
	[null, 'Birthdays', 'whereAndWhen.birthday', '', 500],
	[null, 'Workplace or Hometown', 'whereAndWhen.workplaceOrHometown', '', 500],
	[null, 'Education', 'whereAndWhen.education', '', 500],
	[null, 'Links', 'whoAndWhat.links', '', 500],
	[null, 'Status Updates', 'whoAndWhat.statusUpdates', '', 500]
];

async function main() {
	await api.start();
	const app = express();
	app.use('/parse', api.app);
	const rest = Parse.CoreManager.getRESTController();
	for (const [objectId, itemName, productIdentifier, androidSku, itemPrice] of STORE) {
		const row = { itemName, productIdentifier, androidSku, itemPrice, isAvailable: true, ACL: { '*': { read: true } } };
		if (objectId) {
			row.objectId = objectId;
		}
		await rest.request('POST', 'classes/Store', row, { useMasterKey: true });
	}
	app.listen(1337, '127.0.0.1', () => console.log('parse-server stand-in on http://127.0.0.1:1337/parse'));
}

main().catch(e => {
	console.error(e);
	process.exit(1);
});
